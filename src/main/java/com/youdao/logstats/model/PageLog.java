/*
 * Records one timed page between its start and end calls: the page's name, its start and end
 * times, the log server as text with a server key, extra params, and the call stack text taken at
 * the start. Every setter stores its argument unchanged and nothing is computed here, so a
 * duration such as endTime minus startTime is left to the caller. A new instance has zero times
 * and null references.
 */
package com.youdao.logstats.model;

import java.util.Map;

/** A page or activity being timed, from its start call to its end call. */
public class PageLog {
    private String pageName;
    private long startTime;
    private long endTime;
    private String logServer;
    private Map<String, String> params;
    private String serverKey;
    private String pageStartCallStack;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getPageStartCallStack() {
        return pageStartCallStack;
    }

    public void setPageStartCallStack(String pageStartCallStack) {
        this.pageStartCallStack = pageStartCallStack;
    }
}
