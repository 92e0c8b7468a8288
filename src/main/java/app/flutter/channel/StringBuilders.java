package app.flutter.channel;

/** Compiler helper for string concatenation: a builder started with one part. */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder of(Object first) {
        return new StringBuilder(String.valueOf(first));
    }
}
