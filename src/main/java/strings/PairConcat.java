package strings;

/** Compiler helper for string concatenation: a builder started with two parts. */
public final class PairConcat {
    private PairConcat() {
    }

    public static StringBuilder builder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
