/*
 * Collects analytics events, stores them in a local database and uploads them in batches from a
 * background thread. Callers post messages to LogHandler, which runs on a HandlerThread. addLog
 * stores each JSON log and schedules an upload by count or by time. uploadLogs joins the stored
 * logs for each server into one JSON array and passes each batch to a LogRunnable on
 * SERIAL_EXECUTOR. That runnable sends an HTTP request and, on failure, saves the batch as a
 * failed log and schedules a retry round 30 seconds later. A connectivity receiver keeps the
 * network state current, cancels pending uploads when offline and schedules failed-log retries
 * when online. init must supply a LogConfig before getInstance is called, and release ends the
 * instance after one last upload.
 */
package com.youdao.logstats.manager;

import app.mimevio.YaidUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.youdao.logstats.common.ClientMetadata;
import com.youdao.logstats.common.EncryptUtil;
import com.youdao.logstats.common.Utils;
import com.youdao.logstats.db.DBFailedLogManager;
import com.youdao.logstats.db.DBHelper;
import com.youdao.logstats.db.DBLogManager;
import com.youdao.logstats.internet.BaseRequest;
import com.youdao.logstats.internet.LogSerialExecutor;
import com.youdao.logstats.internet.Network;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.LogStatsJson;
import com.youdao.logstats.util.Logcat;
import com.youdao.logstats.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton whose state is touched by caller threads, the log thread, the executor and the main
 * thread.
 */
public class YDLogManager {
    private final static String TAG = "YDLogManager";
    /**
     * Reset to null by clear, so a later getInstance builds a fresh manager.
     */
    private static volatile YDLogManager mYDLogManager;
    private static LogConfig mConfig;
    /**
     * Message codes for LogHandler; MSG_UPLOAD_LOG_CALLBACK is sent to MainThreadHandler instead.
     */
    private static final int MSG_UPLOAD_LOG = 1;
    private static final int MSG_ADD_LOG = 2;
    private static final int MSG_UPLOAD_FAILED_LOG = 3;
    private static final int MSG_UPLOAD_LOG_CALLBACK = 4;
    private static final int MSG_RELEASE = 5;
    private static final String BUNDLE_LOG = "log";
    private static final String BUNDLE_SERVER = "server";
    private static final String BUNDLE_USERNAME = "username";
    private static final String BUNDLE_USERID = "userid";
    private static final int MSG_SIGN_IN = 8;
    private static final int MSG_SIGN_OFF = 9;
    private static final int MSG_INIT = 10;
    private Network mNetwork;
    /**
     * Number of logs added since the last upload started; addLog compares it with getUploadMinNum
     * and uploadLogs resets it.
     */
    private AtomicInteger mLogCount;
    private LogHandler mLogHandler;
    private Handler mMainThreadHandler;
    private HandlerThread mLogThread;
    private DBLogManager mDBLogManager;
    private DBFailedLogManager mDBFailedLogManager;
    /**
     * Set by dealNetwork; while false, uploads are neither scheduled nor performed.
     */
    private boolean isNetworkAvailable;
    /**
     * Network label from getSSID, written into every event as "network".
     */
    private String mSSID;
    private boolean isWiFi;
    private ClientMetadata clientMetadata;
    /**
     * Once true, trackEvent drops new events.
     */
    private boolean isRelease;
    /**
     * Guards the check-then-send of MSG_UPLOAD_FAILED_LOG together with failed-log database
     * access, so concurrent paths do not lose or duplicate the retry timer.
     */
    private final Object lockObject = new Object();
    private static final String THREAD_NAME = "logThread";
    private static YDLogTracker.LogUploadListener mListener;
    /**
     * Static and shared by all instances; runs upload requests and the final clear away from the
     * log thread.
     */
    private static final Executor SERIAL_EXECUTOR = new LogSerialExecutor();
    /**
     * Keys tried in this order by extractEventId.
     */
    private String[] mEventPrefixies = {"action", "click", "show", "other", "actionName"};

    private YDLogManager() {
        if (mConfig == null) {
            throw new IllegalStateException("YDLogTracker.init() must be called.");
        }
        isRelease = false;
        mNetwork = new Network();
        mDBLogManager = new DBLogManager(mConfig.getContext());
        mDBFailedLogManager = new DBFailedLogManager(mConfig.getContext());
        mLogCount = new AtomicInteger();
        mMainThreadHandler = new MainThreadHandler();
        mLogThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        mLogThread.start();
        mLogHandler = new LogHandler(mLogThread.getLooper());
        clientMetadata = ClientMetadata.getInstance(mConfig.getContext());
        dealNetwork(mConfig.getContext());
        mConfig.getContext().registerReceiver(mNetworkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initYaidUtil();
        // Starts an upload right away so that logs stored in the database before this instance
        // existed get sent.
        mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
    }

    /**
     * Builds the instance lazily; throws IllegalStateException through the constructor if init was
     * never called.
     */
    protected static synchronized YDLogManager getInstance() {
        if (mYDLogManager == null) {
            synchronized (YDLogManager.class) {
                if (mYDLogManager == null) {
                    mYDLogManager = new YDLogManager();
                }
            }
        }
        return mYDLogManager;
    }

    protected static void setLogUploadListener(YDLogTracker.LogUploadListener listener) {
        YDLogManager.mListener = listener;
    }

    /**
     * Must run before the first getInstance; the stored config is read on every thread.
     */
    protected static void init(LogConfig config) {
        YDLogManager.mConfig = config;
    }

    protected static LogConfig getLogConfig() {
        return mConfig;
    }

    protected void forceUpload() {
        mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
    }

    /**
     * Both messages go to the same looper in order, so the final batch is read and handed to the
     * executor before MSG_RELEASE cancels timers and schedules clear.
     */
    protected void release() {
        isRelease = true;
        mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
        mLogHandler.sendEmptyMessage(MSG_RELEASE);
    }

    /**
     * The log thread calls YaidUtil.awaitYaid for MSG_INIT, so messages queued after it are
     * handled only once that call returns.
     */
    protected void sendInitMsg() {
        Message message = Message.obtain();
        message.what = MSG_INIT;
        message.setData(new Bundle());
        mLogHandler.sendMessage(message);
    }

    /**
     * Updates the config on the caller's thread right away, unlike trackSignIn, which goes through
     * the handler queue.
     */
    protected void setLogConfigUserNameAndUserId(String userName, String userId) {
        mConfig.setUserId(userId);
        mConfig.setUserName(userName);
    }

    /**
     * Maps category to "channel" and label to "page" in the extra map. The event id comes from the
     * "event_id" entry or is inferred, and a numeric "duration" becomes the event value. what must
     * be non-null here. Example: what = {click:"ok"} gives eventId "click_ok".
     */
    @Deprecated
    protected void trackEvent(String serverKey, String category, String label, Map<String, String> what) {
        Long duration = null;
        Map<String, Object> extra = null;
        if (category != null) {
            extra = new HashMap<>();
            extra.put("channel", category);
        }
        if (label != null) {
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("page", label);
        }
        String eventId;
        // Removing the entry keeps event_id from also being sent inside what.
        if (what.containsKey("event_id")) {
            eventId = what.remove("event_id");
        } else {
            eventId = extractEventId(what);
        }
        // A duration that does not parse, such as "abc", leaves the event value null, and the raw
        // string stays in what.
        if (what.containsKey("duration")) {
            try {
                duration = Long.parseLong(what.get("duration"));
            } catch (Exception e) {
                duration = null;
            }
        }
        trackEvent(serverKey, eventId, duration, what, extra);
    }

    /**
     * Returns the first matching prefix key joined with its value. Example: {show:"a", click:"b"}
     * gives "click_b", because click comes before show in mEventPrefixies. If nothing matches, it
     * returns "unknown".
     */
    private String extractEventId(Map<String, String> what) {
        if (what == null) {
            return "unknown";
        }
        for (String key : mEventPrefixies) {
            if (what.containsKey(key)) {
                return key + "_" + what.get(key);
            }
        }
        // In debug mode, shows a toast and logs the map and call stack so the missing id can be
        // traced.
        if (mConfig.isDebugMode()) {
            Toast.makeText(mConfig.getContext(), "产生了没有event_id的日志！详见LOG", Toast.LENGTH_LONG).show();
            Logcat.w(TAG, "产生了无法推断event_id的日志，日志内容：\n" + what.toString()
                    + ", \n调用路径：\n" + Utils.getCallStack(new Exception("for call stack")));
        }
        return "unknown";
    }

    /**
     * The add and upload messages share one queue, so the new event is stored before the forced
     * upload reads the database.
     */
    @Deprecated
    protected void trackEventRealTime(String serverKey, String category, String label, Map<String, String> what) {
        if (isRelease) {
            return;
        }
        trackEvent(serverKey, category, label, what);
        forceUpload();
    }

    /**
     * Applies the user change on the log thread, in order with messages already queued.
     */
    protected void trackSignIn(String userId, String userName) {
        Logcat.d(TAG, "signIn");
        Message message = Message.obtain();
        message.what = MSG_SIGN_IN;
        Bundle b = new Bundle();
        b.putString(BUNDLE_USERID, userId);
        b.putString(BUNDLE_USERNAME, userName);
        message.setData(b);
        mLogHandler.sendMessage(message);
    }

    /**
     * Sign-off stores the literal string "null" for both fields (see MSG_SIGN_OFF).
     */
    public void trackSignOff() {
        Logcat.d(TAG, "signOff");
        mLogHandler.sendEmptyMessage(MSG_SIGN_OFF);
    }


    @Deprecated
    protected void trackEvent(String serverKey, Map<String, String> what) {
        trackEvent(serverKey, null, null, what);
    }

    /**
     * Builds one flat map: basic params first, then what, then extra, event_value and event_id,
     * with later puts overwriting earlier keys. The map is serialized to JSON and queued. An
     * unknown serverKey logs an error and the event is dropped.
     */
    protected void trackEvent(String serverKey, String eventId, Long eventValue, Map<String, String> what,
                              Map<String, Object> extra) {
        if (isRelease) {
            return;
        }
        Server server = getLogConfig().getServers().get(serverKey);
        if (server == null) {
            Logcat.e(TAG, "serverKey: " + serverKey + " 非法！"
                    + Utils.getCallStack(new Exception("see below")));
            return;
        }
        boolean legacyMode = server.isLegacyMode();
        Map<String, String> basicParams = getBasicParameters();
        Map<String, Object> msg = new HashMap<>();
        msg.putAll(basicParams);
        if (what != null) {
            // Debug-only checks that warn but still send the event: keys must match [a-zA-Z0-9_]+
            // and must be unique when case is ignored.
            if (mConfig.isDebugMode()) {
                Set<String> keySet = what.keySet();
                Set<String> lowercaseKeys = new HashSet<>();
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (!key.matches("[a-zA-Z0-9_]+")) {
                        Toast.makeText(mConfig.getContext(), "日志属性名“" + key + "”不合规则！详见LOG", Toast.LENGTH_LONG).show();
                        Logcat.w(TAG, "日志属性名“" + key + "”不合规则！属性名必须是英文、数字、下划线构成。日志内容：\n"
                                + what
                                + ", \n调用路径：\n"
                                + Utils.getCallStack(new Exception("see below")));
                    }
                    // Example: "UserId" followed by "userid" flags the second one as a duplicate.
                    String lowercaseKey = key.toLowerCase(Locale.ENGLISH);
                    if (lowercaseKeys.contains(lowercaseKey)) {
                        Toast.makeText(mConfig.getContext(), "日志属性名“" + key + "”发生重名！详见LOG", Toast.LENGTH_LONG).show();
                        Logcat.w(TAG, "日志属性名“" + key + "”转为小写后发生重名！日志内容：\n"
                                + what
                                + ", \n调用路径：\n"
                                + Utils.getCallStack(new Exception("see below")));
                    } else {
                        lowercaseKeys.add(lowercaseKey);
                    }
                }
            }
            // In legacy mode, keys from what sit at the top level and can overwrite "network" or
            // "uts"; otherwise they are nested under "ex".
            if (legacyMode) {
                msg.putAll(what);
            } else {
                msg.put("ex", what);
            }
        }
        // extra is applied after what, so "channel" and "page" win over the same keys in legacy
        // mode.
        if (extra != null) {
            msg.putAll(extra);
        }
        if (eventValue != null) {
            msg.put("event_value", eventValue);
        }
        // Put last, so it overrides any event_id that came from what or extra.
        msg.put("event_id", eventId);
        innerTrackEvent(serverKey, LogStatsJson.getString(msg, Map.class));
    }

    /**
     * "uts" is the time of tracking in milliseconds, not the time of upload.
     */
    private Map<String, String> getBasicParameters() {
        HashMap<String, String> params = new HashMap<>();
        params.put("network", mSSID);
        params.put("uts", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /**
     * Only builds the message; the database write happens later on the log thread in addLog.
     */
    private void innerTrackEvent(String serverKey, String log) {
        Logcat.d(TAG, log);
        Message message = Message.obtain();
        message.what = MSG_ADD_LOG;
        Bundle b = new Bundle();
        b.putString(BUNDLE_LOG, log);
        b.putString(BUNDLE_SERVER, serverKey);
        message.setData(b);
        mLogHandler.sendMessage(message);
    }

    private void initYaidUtil() {
        // base URL = scheme and host of the receiver URL
        Pattern p = Pattern.compile("(.*?//[^/]+)/");
        Matcher m = p.matcher(LogConfig.getReceiverUrl());
        String baseUrl = "http://sdk-log.example";
        if (m.find()) {
            baseUrl = m.group(1);
        }
        YaidUtil.getInstance().init(mConfig.getContext(), mConfig.getAppKey(), baseUrl);
    }

    /**
     * Any class string other than the four listed yields "wifi".
     */
    private String getSSID(String networkClass) {
        if (networkClass.equals("2G")) {
            return "unknown 2G";
        } else if (networkClass.equals("3G")) {
            return "unknown 3G";
        } else if (networkClass.equals("4G")) {
            return "unknown 4G";
        } else if (networkClass.equals("unknown")) {
            return "unknown";
        } else {
            return "wifi";
        }
    }

    /**
     * Registered in the constructor and unregistered in clear.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dealNetwork(context);
        }
    };

    /**
     * When online, schedules one failed-log retry in 30 seconds unless one is already pending.
     * When offline, cancels pending uploads and retries, and stored logs stay in the database.
     * isWiFi is updated only when online, so it keeps its last value while offline.
     */
    private void dealNetwork(Context context) {

        isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
        mSSID = getSSID(NetworkUtil.getNetworkClass(context));
        if (isNetworkAvailable) {
            synchronized (lockObject) {
                if (!mLogHandler.hasMessages(MSG_UPLOAD_FAILED_LOG)) {
                    mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG, 30000);
                }
            }
            isWiFi = NetworkUtil.isWiFi(context);
        } else {
            mLogHandler.removeMessages(MSG_UPLOAD_LOG);
            synchronized (lockObject) {
                mLogHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
            }
        }
    }

    /**
     * Reads every stored log grouped by server and sends one batch per server. Example: two logs
     * {a} and {b} become the text "[{a},{b}]" with size 2. Offline, it returns early and leaves
     * the logs in storage.
     */
    private void uploadLogs() {
        if (!isNetworkAvailable) {
            Logcat.d(TAG, "network is not available");
            return;
        }
        // Resetting before the read restarts the count that addLog uses for its upload threshold.
        mLogCount.set(0);
        mMainThreadHandler.sendEmptyMessage(MSG_UPLOAD_LOG_CALLBACK);
        // Cancels a pending timed upload, since this run covers those logs.
        mLogHandler.removeMessages(MSG_UPLOAD_LOG);
        Map<String, List<String>> logsMap = mDBLogManager.getAllLogs();
        Iterator<String> iterator = logsMap.keySet().iterator();
        while (iterator.hasNext()) {
            String serverString = iterator.next();
            int size = logsMap.get(serverString).size();
            if (size > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                for (int i = 0; i < size; i++) {
                    stringBuilder.append(logsMap.get(serverString).get(i));
                    if (i != size - 1) {
                        stringBuilder.append(",");
                    }
                }
                stringBuilder.append("]");
                String logContent = stringBuilder.toString();
                // The map key is the Server JSON written at MSG_ADD_LOG, so it is parsed back into
                // a Server here.
                Server server = LogStatsJson.getObj(serverString, Server.class);
                uploadLogs(server, logContent, size);
            }
        }
    }

    /**
     * Wraps the batch in a FailedLog so the first attempt and later retries share LogRunnable;
     * extras come from the config at the time of batching.
     */
    protected void uploadLogs(Server server, String logContent, int logSize) {
        Logcat.d(TAG, "  logContent: " + logContent + "  logSize: " + logSize);
        FailedLog failedLog = new FailedLog();
        failedLog.setLogServer(server);
        failedLog.setLogContent(logContent);
        failedLog.setLogCount(logSize);
        failedLog.setExtras(mConfig.getExtraParams());
        SERIAL_EXECUTOR.execute(new LogRunnable(failedLog));
    }

    /**
     * Takes at most 5 failed logs per round. If none are left, the retry chain stops. Otherwise
     * the next round is scheduled 30 seconds out before sending, so rounds repeat until the table
     * is empty or the network drops.
     */
    private void uploadFailedLogs() {
        List<FailedLog> failedLogs;
        synchronized (lockObject) {
            failedLogs = mDBFailedLogManager.getFailedLogs(5);
            if (failedLogs.size() == 0) {
                mLogHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
                return;
            }
            mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG, 30000);
        }
        for (FailedLog failedLog : failedLogs) {
            SERIAL_EXECUTOR.execute(new LogRunnable(failedLog));
        }
    }

    /**
     * Runs on the executor. It lets the optional callback update the server first, then picks a
     * request format. Any status other than 200, or an IOException, sends the batch to the
     * failed-log table.
     */
    private class LogRunnable implements Runnable {
        final FailedLog failedLog;

        LogRunnable(FailedLog failedLog) {
            this.failedLog = failedLog;
        }

        @Override
        public void run() {
            LogConfig.UpdateServerCallback callback = mConfig.getUpdateCookieCallback();
            if (callback != null) {
                callback.update(failedLog.getLogServer());
            }
            Server uploadServer = failedLog.getLogServer();
            if (uploadServer == null) {
                Logcat.e(TAG, "serverKey: logServer 非法！" + Utils.getCallStack(new Exception("see below")));
                return;
            }
            // legacy upload only when the server carries its own http URL
            boolean compatible = false;
            // A non-legacy server, or a legacy one whose server_url is missing or does not start
            // with "http", uses the 1.1 format sent to the receiver URL.
            if (uploadServer.isLegacyMode()) {
                Map<String, String> params = uploadServer.getParams();
                if (params.containsKey("server_url") && params.get("server_url") != null
                        && params.get("server_url").startsWith("http")) {
                    compatible = true;
                }
            }
            BaseRequest request;
            if (compatible) {
                request = createRequestForLegacyMode();
            } else {
                request = createRequestFor1_1_0();
            }
            int status;
            try {
                status = mNetwork.performRequest(request).getStatusLine().getStatusCode();
                // Only exactly 200 counts; a 204, for example, is treated as a failure and
                // retried.
                if (status == UPLOAD_SUCCESS) {
                    Logcat.d(TAG, "upload success");
                    return;
                } else {
                    Logcat.d(TAG, "upload failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The batch content is kept as is; only the retry count and retry date change before
            // storing.
            failedLog.setLogRetryTimes(failedLog.getLogRetryTimes() + 1);
            failedLog.setLogRetryDate(DateUtil.currentDate());
            // Holding the lock keeps this add and schedule consistent with the empty check in
            // uploadFailedLogs.
            synchronized (lockObject) {
                mDBFailedLogManager.addFailedLog(failedLog);
                if (!mLogHandler.hasMessages(MSG_UPLOAD_FAILED_LOG)) {
                    mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG, 30 * 1000);
                }
            }
        }

        @NonNull
        private BaseRequest createRequestFor1_1_0() {
            return new BaseRequest() {
                private Gson gson;

                {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Type typeOfMap = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    gsonBuilder.registerTypeAdapter(typeOfMap, new JsonDeserializer<TreeMap<String, Object>>() {
                        @Override
                        public TreeMap<String, Object> deserialize(JsonElement json, Type typeOfT,
                                                                   JsonDeserializationContext context)
                                throws JsonParseException {
                            TreeMap<String, Object> treeMap = new TreeMap<>();
                            if (json.isJsonObject()) {
                                Set<Map.Entry<String, JsonElement>> entries = ((JsonObject) json).entrySet();
                                for (Map.Entry<String, JsonElement> entry : entries) {
                                    treeMap.put(entry.getKey(), entry.getValue());
                                }
                            } else {
                                throw new IllegalStateException("Not a JSON Object: " + json);
                            }
                            return treeMap;
                        }
                    });
                    gson = gsonBuilder.create();
                }

                @Override
                public String getURL() {
                    return LogConfig.getReceiverUrl();
                }

                @Override
                public int getTimeoutMs() {
                    return mConfig.getUploadTimeoutMillis();
                }

                @Override
                public Map<String, String> getHeaders() {
                    return failedLog.getLogServer().getHeaders();
                }

                @Override
                public Map<String, String> getParams() {
                    Map<String, Object> params = new HashMap<>();
                    params.putAll(failedLog.getLogServer().getParams());
                    params.put("method", "batchLog");
                    Type type = new TypeToken<List<Map<String, Object>>>() {
                    }.getType();
                    try {
                        params.put("batchLog", (List<Map<String, Object>>) gson.fromJson(failedLog.getLogContent(), type));
                    } catch (Exception e) {
                        params.put("batchLog", failedLog.getLogContent());
                    }
                    params.put("sdk", failedLog.getExtras());
                    // A plain Gson is enough here because the values are already TreeMaps and
                    // JsonElements.
                    Gson gson = new Gson();
                    Type typeOfMap = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    String logFullContent = gson.toJson(params, typeOfMap);
                    if (mConfig.isDebugMode()) {
                        Log.d(TAG, "logFullContent: " + logFullContent);
                    }
                    // Stays null in debug mode, which selects the plain-text branch below.
                    String encodeString = null;
                    if (!mConfig.isDebugMode()) {
                        encodeString = EncryptUtil.strToDes(logFullContent);
                    }
                    Map<String, String> map = new HashMap<>();
                    if (encodeString == null) {
                        if (mConfig.isDebugMode()) {
                            map.put("s", logFullContent);
                        } else {
                            map.put("s", EncryptUtil.getBase64(logFullContent.getBytes()));
                        }
                        map.put("encode", "1");
                        map.put("sfv", "1.1");
                    } else {
                        map.put("s", encodeString);
                        map.put("encode", "0");
                        map.put("sfv", "1.1");
                    }
                    return map;
                }
            };
        }

        @NonNull
        private BaseRequest createRequestForLegacyMode() {
            return new BaseRequest() {
                @Override
                public String getURL() {
                    return failedLog.getLogServer().getParams().get("server_url");
                }

                @Override
                public int getTimeoutMs() {
                    return mConfig.getUploadTimeoutMillis();
                }

                @Override
                public Map<String, String> getHeaders() {
                    return failedLog.getLogServer().getHeaders();
                }

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.putAll(failedLog.getLogServer().getParams());
                    params.put("method", "batchLog");
                    params.put("batchLog", failedLog.getLogContent());
                    params.put("count", String.valueOf(failedLog.getLogCount()));
                    Map<String, String> extras = failedLog.getExtras();
                    if (extras != null) {
                        Set<Map.Entry<String, String>> entries = extras.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            String value = entry.getValue();
                            if (value == null) {
                                value = "null";
                            }
                            params.put("sdk_" + entry.getKey(), value);
                        }
                    }
                    if (mConfig.isDebugMode()) {
                        Log.d(TAG, "logFullContent: " + params);
                    }
                    return params;
                }
            };
        }
    }

    /**
     * The only HTTP status LogRunnable treats as delivered.
     */
    private static final int UPLOAD_SUCCESS = 200;

    /**
     * Runs on the executor after MSG_RELEASE. It stops the log thread, closes the database helper,
     * unregisters the receiver and drops the listener and singleton, so a later getInstance starts
     * over.
     */
    private void clear() {
        mLogThread.quit();
        DBHelper.closeHelper();
        if (mConfig != null) {
            mConfig.getContext().unregisterReceiver(mNetworkReceiver);
        }
        YDLogManager.mListener = null;
        YDLogManager.mYDLogManager = null;
    }

    /**
     * Handles all database writes and upload scheduling in order on the log thread. logCount is
     * the figure reported to the listener, kept apart from mLogCount.
     */
    class LogHandler extends Handler {
        int logCount = 0;

        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_LOG:
                    // Counted even if addLog later ignores an empty log.
                    logCount++;
                    dispatchListenerOnLogCountUpdate(logCount);
                    // The server key is turned into its Server JSON, and that string is what
                    // groups logs in the database.
                    addLog(msg.getData().getString(BUNDLE_LOG),
                            LogStatsJson.getString(mConfig.getServers().get(msg.getData().getString(BUNDLE_SERVER)),
                                    Server.class));
                    break;
                case MSG_UPLOAD_LOG:
                    uploadLogs();
                    // Reset and reported even when uploadLogs returned early because the network
                    // was down.
                    logCount = 0;
                    dispatchListenerOnLogCountUpdate(logCount);
                    break;
                case MSG_UPLOAD_FAILED_LOG:
                    uploadFailedLogs();
                    break;
                case MSG_SIGN_IN:
                    String userId = msg.getData().getString(BUNDLE_USERID);
                    String userName = msg.getData().getString(BUNDLE_USERNAME);
                    mConfig.setUserId(userId);
                    mConfig.setUserName(userName);
                    break;
                case MSG_SIGN_OFF:
                    mConfig.setUserId("null");
                    mConfig.setUserName("null");
                    break;
                // Cancels timers so no new uploads start, then hands clear to the executor so it
                // runs off the log thread it shuts down.
                case MSG_RELEASE:
                    mLogHandler.removeMessages(MSG_UPLOAD_LOG);
                    mLogHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
                    SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            clear();
                        }
                    });
                    break;
                case MSG_INIT:
                    // Blocks this thread until the call returns, delaying all later messages.
                    YaidUtil.getInstance().awaitYaid();
                    break;
            }
        }
    }

    /**
     * Delivers onUpload on the main looper, while onLogCountUpdate runs on the log thread.
     */
    class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPLOAD_LOG_CALLBACK) {
                dispatchListenerOnUpload();
            }
        }
    }

    /**
     * Stores the log, then decides when to upload. In debug mode every log triggers an upload.
     * Otherwise, reaching getUploadMinNum while online triggers one at once, or, if none is
     * pending, a delayed one using the WiFi or mobile interval. Example: with a minimum of 10, log
     * 1 starts the timer, logs 2 to 9 find it pending, and log 10 uploads at once.
     */
    private void addLog(String log, String server) {
        if (TextUtils.isEmpty(log) || TextUtils.isEmpty(server)) {
            return;
        }
        mDBLogManager.addLog(log, server);
        if (mConfig.isDebugMode()) {
            mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
        } else {
            if (mLogCount.incrementAndGet() >= mConfig.getUploadMinNum() && isNetworkAvailable) {
                mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
            } else if (!mLogHandler.hasMessages(MSG_UPLOAD_LOG) && isNetworkAvailable) {
                if (isWiFi) {
                    mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_LOG, mConfig.getWIFIUploadIntervalMillis());
                } else {
                    mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_LOG, mConfig.getGPRSUploadIntervalMillis());
                }
            }
        }
    }

    /**
     * Reads the static listener once, so clear nulling it between the check and the call cannot
     * cause a null dereference.
     */
    private void dispatchListenerOnLogCountUpdate(int logCount) {
        YDLogTracker.LogUploadListener listener = mListener;
        if (listener != null) {
            listener.onLogCountUpdate(logCount);
        }
    }

    /**
     * Called from MainThreadHandler when uploadLogs starts, before any request finishes.
     */
    private void dispatchListenerOnUpload() {
        YDLogTracker.LogUploadListener listener = mListener;
        if (listener != null) {
            listener.onUpload();
        }
    }
}
