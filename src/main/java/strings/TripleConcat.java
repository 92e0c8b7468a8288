package strings;

/** Compiler helper for string concatenation: a builder started with three parts. */
public final class TripleConcat {
    private TripleConcat() {
    }

    public static StringBuilder builder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
