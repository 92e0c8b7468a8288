package app.flutter.channel;

/** Compiler helpers: string concatenation, and a media type's view type and name. */
public final class MediaTypes {
    private MediaTypes() {
    }

    /** Media types are enum constants 1..n; each has the view type of the same number. */
    public static int toViewType(int mediaType) {
        return mediaType;
    }

    /** The media type's name, "null" for none. */
    public static String describe(int mediaType) {
        return EnumNames.mediaTypeName(mediaType);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
