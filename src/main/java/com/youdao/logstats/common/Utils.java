/*
 * Captures printStackTrace output, causes included, in an in-memory writer and returns it as text.
 * The private constructor keeps the class static-only.
 */
package com.youdao.logstats.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Utils {
    private Utils() {
    }

    /** The throwable's stack trace as text. */
    public static String getCallStack(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
