/*
 * Carries one failed upload through its retries as plain data: the Server it was meant for, the
 * batch text and how many logs it holds, extra string fields, a retry count and the retry date as
 * text. Nothing is checked or derived here, and every setter stores its argument as given, so a
 * new instance has null references and a zero count until a caller fills it.
 */
package com.youdao.logstats.model;

import java.util.Map;

/** One upload: a batch of logs for a server, kept for retry when the upload fails. */
public class FailedLog {
    private Server logServer;
    private String logContent;
    private int logCount;
    /**
     * Kept by reference: the setter holds the caller's own map and the getter returns that same
     * map, so a change on either side shows on both.
     */
    private Map<String, String> extras;
    private int logRetryTimes;
    private String logRetryDate;

    public Server getLogServer() {
        return logServer;
    }

    public void setLogServer(Server logServer) {
        this.logServer = logServer;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public int getLogCount() {
        return logCount;
    }

    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public int getLogRetryTimes() {
        return logRetryTimes;
    }

    public void setLogRetryTimes(int logRetryTimes) {
        this.logRetryTimes = logRetryTimes;
    }

    public String getLogRetryDate() {
        return logRetryDate;
    }

    public void setLogRetryDate(String logRetryDate) {
        this.logRetryDate = logRetryDate;
    }
}
