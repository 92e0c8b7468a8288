/*
 * Gives the logging library the current time, either as epoch milliseconds or as date text.
 */
package com.youdao.logstats.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    private DateUtil() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Today as yyyy-MM-dd, the day a failed upload's retries count against. */
    public static String currentDate() {
        // A new formatter on each call, so no SimpleDateFormat state is shared between threads;
        // the default time zone decides which day it is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
