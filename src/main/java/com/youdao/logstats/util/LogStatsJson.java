/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.youdao.logstats.util;

import com.google.gson.Gson;

/** JSON of the library's models and log records. */
public final class LogStatsJson {
    private static final Gson GSON = new Gson();

    private LogStatsJson() {
    }

    /**
     * Gson writes a null object as the text null.
     */
    public static String getString(Object object, Class<?> type) {
        return GSON.toJson(object, type);
    }

    public static <T> T getObj(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
