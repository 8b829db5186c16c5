/*
 * Holds one key of a keyboard layout as an immutable value: its id, its lower-case and upper-case
 * labels, an optional down label, its kind and a float weight. The constructor rejects a null id,
 * lower, upper or kind through Kotlin's null checks, while down may be null. Equality and hashing
 * cover all six fields, so two keys match only when every field does.
 */
package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

// ── Структуры ────────────────────────────────────────────────────────────────

public final class KeyDef {
    public final String keyId;
    public final String lowerLabel;
    public final String upperLabel;
    public final String downLabel;
    public final KeyKind kind;
    public final float weight;

    /**
     * Only down and weight go unchecked, so down may be null and weight may be any float,
     * including zero, negative or NaN.
     */
    public KeyDef(String id, String lower, String upper, String down, KeyKind kind, float weight) {
        super();
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(lower, "lower");
        Intrinsics.checkNotNullParameter(upper, "upper");
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.keyId = id;
        this.lowerLabel = lower;
        this.upperLabel = upper;
        this.downLabel = down;
        this.kind = kind;
        this.weight = weight;
    }

    // Default-argument form: bit 8 leaves down as null, bit 0x20 leaves weight at 1.0.
    public KeyDef(String id, String lower, String upper, String down, KeyKind kind, float weight, int defaults) {
        // Example: defaults 0x28 sets both bits, giving down null and weight 1.0 whatever was
        // passed, while defaults 0 keeps both arguments; any other bits are ignored.
        this(id, lower, upper, (defaults & 8) != 0 ? null : down, kind, (defaults & 0x20) != 0 ? 1.0F : weight);
    }

    @Override
    public final String toString() {
        return "KeyDef(id=" + this.keyId + ", lower=" + this.lowerLabel + ", upper=" + this.upperLabel + ", down=" + this.downLabel + ", kind=" + this.kind + ", weight=" + this.weight + ")";
    }

    @Override
    public final int hashCode() {
        int _hash = this.keyId.hashCode();
        _hash = (_hash * 31 + this.lowerLabel.hashCode()) * 31;
        // A null downLabel adds 0 here, matching equals, where two null down labels count as
        // equal.
        _hash = (_hash + this.upperLabel.hashCode()) * 31 + (this.downLabel == null ? 0 : this.downLabel.hashCode());
        _hash = _hash * 31 + this.kind.hashCode();
        _hash = _hash * 31 + Float.hashCode(this.weight);
        return _hash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KeyDef)) return false;
        KeyDef outro = (KeyDef) other;
        if (!Intrinsics.areEqual(this.keyId, outro.keyId)) return false;
        if (!Intrinsics.areEqual(this.lowerLabel, outro.lowerLabel)) return false;
        if (!Intrinsics.areEqual(this.upperLabel, outro.upperLabel)) return false;
        if (!Intrinsics.areEqual(this.downLabel, outro.downLabel)) return false;
        if (this.kind != outro.kind) return false;
        // Float.compare, unlike ==, counts NaN as equal to NaN and 0.0 as different from -0.0,
        // which keeps equals in line with Float.hashCode.
        if (Float.compare(this.weight, outro.weight) != 0) return false;
        return true;
    }
}
