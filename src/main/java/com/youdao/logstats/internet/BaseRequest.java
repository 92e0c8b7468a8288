/*
 * Describes a request for Network.performRequest. Subclasses give the URL and fields; 10000 ms
 * serves as both the connect and read timeout, and no extra headers are sent unless a subclass
 * overrides getHeaders.
 */
package com.youdao.logstats.internet;

import java.util.Collections;
import java.util.Map;

/** A form POST: its URL and fields, with headers and a timeout that callers may change. */
public abstract class BaseRequest {
    public abstract String getURL();

    public abstract Map<String, String> getParams();

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public int getTimeoutMs() {
        return 10000;
    }
}
