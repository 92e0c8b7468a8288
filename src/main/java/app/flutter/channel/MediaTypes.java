package app.flutter.channel;

/** Compiler helper for string concatenation. */
public final class MediaTypes {
    private MediaTypes() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
