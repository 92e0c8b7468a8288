/*
 * Hands the logging library's messages to android.util.Log at debug, warning and error level, and
 * the caller picks the tag on every call.
 */
package com.youdao.logstats.util;

import android.util.Log;

/** The statistics library's log, under its callers' tags. */
public final class Logcat {
    private Logcat() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
