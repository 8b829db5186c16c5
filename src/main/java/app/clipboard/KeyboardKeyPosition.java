/*
 * Immutable x/y float coordinate pair with value equality and a matching hash.
 */
package app.clipboard;

public final class KeyboardKeyPosition {
    public final float x;
    public final float y;

    public KeyboardKeyPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyboardKeyPosition)) return false;
        KeyboardKeyPosition other = (KeyboardKeyPosition) o;
        // Float.compare is used rather than ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which agrees with Float.hashCode below.
        if (Float.compare(this.x, other.x) != 0) return false;
        return Float.compare(this.y, other.y) == 0;
    }

    @Override
    public final int hashCode() {
        int x = Float.hashCode(this.x) * 31;
        return Float.hashCode(this.y) + x;
    }

    @Override
    public final String toString() {
        return "KeyboardKeyPosition(x=" + this.x + ", y=" + this.y + ")";
    }
}
