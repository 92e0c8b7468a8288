/*
 * Sends the app's log to android.util.Log under one fixed tag. Every e and error overload ends in
 * the two error methods, and report logs at error level with the message "report". When a
 * throwable comes without a message, its toString becomes the message.
 */
package logging;

import android.util.Log;

/** The app's one logger; everything goes to Android's log under one tag. */
public final class Logger {
    private static final String TAG = "homework_student";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /** With args, message is a String.format pattern. */
    public static void warn(String message, Object... args) {
        // With no args, the message is logged as it is and a % in it is not read as a format; with
        // args, a bad pattern makes String.format throw.
        Log.w(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void warn(Throwable throwable, String message) {
        Log.w(TAG, message, throwable);
    }

    public static void e(String message) {
        error(message);
    }

    public static void e(Throwable throwable) {
        error(throwable, null);
    }

    public static void e(Throwable throwable, String message) {
        error(throwable, message);
    }

    public static void error(Throwable throwable) {
        error(throwable, null);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable, String message) {
        Log.e(TAG, message == null ? String.valueOf(throwable) : message, throwable);
    }

    /** An unexpected failure that the app goes on after. */
    public static void report(Throwable throwable) {
        error(throwable, "report");
    }
}
