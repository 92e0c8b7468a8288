/*
 * Holds a log target's extra request params and headers plus a legacy flag. Both maps start as
 * empty HashMaps, not null, and each setter puts the caller's map in place by reference.
 */
package com.youdao.logstats.model;

import java.util.HashMap;
import java.util.Map;

/** Where a log goes: the request's extra params and headers; legacy mode posts flat fields. */
public class Server {
    private Map<String, String> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    /**
     * Starts false, and nothing in this class assigns it.
     */
    private boolean legacyMode;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isLegacyMode() {
        return legacyMode;
    }
}
