/*
 * Maps the small integer codes used by the engine channels to their string names and back. Each
 * *Name method switches on a code starting at 1. The sound and text input *Of lookups scan the
 * codes from IntEnums.values and compare names, so every code that array yields must have a case.
 * For unknown codes, the sound, text input, lifecycle and transparency name methods throw
 * NullPointerException. hostStatusName and mediaTypeName return the text "null" instead.
 */
package app.flutter.channel;

import helpers.IntEnums;

/**
 * 引擎枚举
 * 方便使用字符串快速调用
 */
public final class EnumNames {

    /* ------------------------------ 1. SoundType ------------------------------ */

    public static int soundTypeOf(String name) throws NoSuchFieldException {
        // This is a linear scan that turns each candidate code back into its name and returns the
        // first code whose name matches. For example, "SystemSoundType.alert" returns 2 when 2 is
        // among the scanned codes.
        for (int value : IntEnums.values(2)) {
            // A null name never equals a real name, so a null lookup falls through to
            // NoSuchFieldException rather than a NullPointerException.
            if (soundTypeName(value).equals(name)) {
                return value;
            }
        }
        throw new NoSuchFieldException("No such SoundType: " + name);
    }

    public static String soundTypeName(int value) {
        switch (value) {
            case 1:
                return "SystemSoundType.click";
            case 2:
                return "SystemSoundType.alert";
        }
        // Throwing null raises a NullPointerException, so any code other than 1 or 2 fails here.
        // This includes a scanned code with no case.
        throw null;
    }

    /* ------------------------------ 2. TextInputType ------------------------------  */

    public static int[] textInputTypeValues() {
        // The argument 11 matches the eleven cases of textInputTypeName below.
        return IntEnums.values(11);
    }

    /**
     * Works the same way as soundTypeOf. An unknown or null name ends in NoSuchFieldException.
     */
    public static int textInputTypeOf(String name) throws NoSuchFieldException {
        for (int textInputType : textInputTypeValues()) {
            if (textInputTypeName(textInputType).equals(name)) {
                return textInputType;
            }
        }
        throw new NoSuchFieldException("No such TextInputType: " + name);
    }

    public static String textInputTypeName(int value) {
        switch (value) {
            case 1:
                return "TextInputType.text";
            case 2:
                return "TextInputType.datetime";
            case 3:
                return "TextInputType.name";
            case 4:
                return "TextInputType.address";
            case 5:
                return "TextInputType.number";
            case 6:
                return "TextInputType.phone";
            case 7:
                return "TextInputType.multiline";
            case 8:
                return "TextInputType.emailAddress";
            case 9:
                return "TextInputType.url";
            case 10:
                return "TextInputType.visiblePassword";
            case 11:
                return "TextInputType.none";
        }
        throw null;
    }

    /* ------------------------------ 3. AppLifecycleState ------------------------------  */

    public static
    String lifecycleStateName(int value) {
        // LifecycleChannel lowercases these names and prefixes "AppLifecycleState.". For example,
        // 3 becomes "AppLifecycleState.inactive". Code 0 has no name and throws.
        switch (value) {
            case 1:
                return "DETACHED";
            case 2:
                return "RESUMED";
            case 3:
                return "INACTIVE";
            case 4:
                return "HIDDEN";
            case 5:
                return "PAUSED";
        }
        throw null;
    }

    /* ------------------------------ 4. TransparencyMode ------------------------------  */

    public static String transparencyModeName(int value) {
        switch (value) {
            case 1:
                return "opaque";
            case 2:
                return "transparent";
        }
        throw null;
    }

    /**
     * Inverse of transparencyModeName, but the failures differ from the other lookups. A null name
     * throws NullPointerException with a message, and an unknown name throws
     * IllegalArgumentException, not NoSuchFieldException.
     */
    public static int transparencyModeOf(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        } else if (name.equals("opaque")) {
            return 1;
        } else if (name.equals("transparent")) {
            return 2;
        } else {
            throw new IllegalArgumentException("No enum constant io.flutter.embedding.android.TransparencyMode." + name);
        }
    }

    public static String hostStatusName(int value) {
        switch (value) {
            case 1:
                return "OK";
            case 2:
                return "TRANSIENT_ERROR";
            case 3:
                return "FATAL_ERROR";
        }
        // Unlike the switches above, an unknown code yields the literal string "null" rather than
        // throwing.
        return "null";
    }

    public static String mediaTypeName(int value) {
        switch (value) {
            case 1:
                return "Image";
            case 2:
                return "Video";
        }
        return "null";
    }

    /* ------------------------------ base ------------------------------ */

    public static String concatMessage(String prefix, String name) {
        // A null name is appended as the text "null". A null prefix makes the StringBuilder
        // constructor throw NullPointerException.
        return new StringBuilder(prefix)
                .append(name)
                .toString();
    }

    /**
     * Produces the same text as concatMessage but returns the builder so more can be appended.
     * Here a null prefix is appended as "null" instead of throwing.
     */
    public static StringBuilder appendToBuilder(String prefix, String name) {
        return new StringBuilder()
                .append(prefix)
                .append(name);
    }
}
