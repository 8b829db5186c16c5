package app.util;

/** Data-class hashing: folds one field into the running hash, then multiplies. */
public final class HashCodes {
    private HashCodes() {
    }

    public static int combine(String s, int acc, int mul) {
        // A null field folds in as 0; for example, acc 1 and mul 31 give 31.
        return (acc + (s == null ? 0 : s.hashCode())) * mul;
    }

    public static int combineInt(int v, int acc, int mul) {
        return (acc + Integer.hashCode(v)) * mul;
    }
}
