/*
 * Records app usage through a static front end over YDLogManager: plain events, user sign-in and
 * sign-off, and timed intervals for pages and activities. Public methods other than init first
 * check the inited flag, and when it is unset they only log the caller's stack. A start call
 * stores a PageLog in the page or activity map under the name joined to the server key. The
 * matching end call stamps the end time, sends a duration event and removes the entry. Opening or
 * closing one interval force-ends every other open interval of the same kind, and a crash handler
 * installed at idle time ends all open intervals before the process dies.
 */
package com.youdao.logstats.manager;


import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.youdao.logstats.common.Utils;
import com.youdao.logstats.model.PageLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.LogStatsJson;
import com.youdao.logstats.util.Logcat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class YDLogTracker {

    private static final String TAG = YDLogTracker.class.getSimpleName();
    /**
     * Set by init and cleared by release; volatile so a change made on one thread is seen by the
     * guards on every thread.
     */
    private static volatile boolean inited = false;
    /**
     * 上一个页面key
     */
    private static String mPrePageKey;
    /**
     * Open activity intervals, keyed by activity class name followed by the server key; entries
     * live from onResume to onPause.
     */
    private static Map<String, PageLog> mActivityPair = new HashMap<>();
    /**
     * Open page intervals keyed the same way as the activity map; entries live from onPageStart to
     * onPageEnd.
     */
    private static Map<String, PageLog> mPagePair = new HashMap<>();
    /**
     * The handler that was the default before the tracker installed its own; crashes are passed on
     * to it.
     */
    private static Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    /**
     * Runs on any thread's uncaught exception: closes every open interval, logs an app-crash event
     * carrying the stack text, then hands the exception on.
     */
    private static Thread.UncaughtExceptionHandler mCrashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {

            // Pages are closed before activities; each entry is sent with channel "crash_channel"
            // and end state "crashed".
            clearDurationMap(mPagePair, "sdk_page_duration");
            clearDurationMap(mActivityPair, "sdk_activity_duration");

            Map<String, Object> map = new HashMap<>();
            map.put("event_text", Utils.getCallStack(e));
            YDLogManager.getInstance().trackEvent("com.youdao.logstats.default_server", "sdk_app_crashed", null, null, map);

            // With no earlier handler to delegate to, the process is ended with exit status 2.
            if (mDefaultUncaughtExceptionHandler == null) {
                System.exit(2);
            } else {
                mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }

        // Holds the class lock that the tracker's static methods take while they change the maps.
        private void clearDurationMap(Map<String, PageLog> durationMap, String eventId) {
            synchronized (YDLogTracker.class) {
                for (String key : durationMap.keySet()) {
                    // The crash moment becomes the end time, so the reported duration runs from
                    // start to the crash.
                    durationMap.get(key).setEndTime(DateUtil.currentTimeMillis());
                    // the key is page name followed by server key
                    doDurationEvent(key.substring(durationMap.get(key).getPageName().length()), "crash_channel", durationMap.get(key), eventId, "crashed");
                }
                durationMap.clear();
            }
        }
    };

    /**
     * Chooses which map an interval lives in and which duration event id it is reported under.
     */
    protected enum DurationType {
        PAGE,
        ACTIVITY
    }

    /**
     * Only affects the method name shown in the debug warnings of checkDurationMapEmpty.
     */
    protected enum DurationOpType {
        START,
        END
    }

    /**
     * init YDLogManager and enable log manager
     *
     * @param config log configuration
     */
    public static void init(LogConfig config) {
        // Clears the page map but not the activity map.
        mPrePageKey = "";
        mPagePair.clear();
        // Registered on the calling thread's message queue; returning false removes the idle
        // handler after its first run, so the crash handler is installed once, when that thread
        // first goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Once a non-null earlier handler has been saved, a later init does not swap the
                // default handler again.
                if (mDefaultUncaughtExceptionHandler == null) {
                    mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
                }
                return false;
            }
        });
        YDLogManager.init(config);
        // The flag must be set before the next two calls, because onEvent returns early while
        // inited is false and would drop the start event.
        inited = true;
        YDLogManager.getInstance().sendInitMsg();
        onEvent("sdk_app_started", null);
    }

    public static void release() {
        if (!inited) {
            noInitMsg("release");
            return;
        }
        Log.i("YDLogTracker===", "release");
        YDLogManager.getInstance().release();
        // After this every guarded method only logs, until init is called again.
        inited = false;
    }

    /**
     * 获取当前默认YDLogServer
     */
    @Nullable
    public static Server getDefaultServer() {
        if (!inited) {
            noInitMsg("getDefaultServer");
            return null;
        }
        return getLogConfig().getDefaultServer();
    }

    /**
     * 获取当前配置信息
     */
    @Nullable
    public static LogConfig getLogConfig() {
        if (!inited) {
            noInitMsg("getLogConfig");
            return null;
        }
        return YDLogManager.getLogConfig();
    }

    /**
     * debug tools
     */
    public static void setDebugMode(boolean debugMode) {
        if (!inited) {
            noInitMsg("setDebugMode");
            return;
        }
        getLogConfig().setDebugMode(debugMode);
    }

    /**
     * Reads the user id from the configuration; a null id, an empty id and the literal text "null"
     * all count as signed out.
     */
    public static boolean isProfileSignedIn() {
        if (!inited) {
            noInitMsg("isProfileSignedIn");
            return false;
        }
        String userId = YDLogManager.getLogConfig().getUserId();
        return userId != null && !userId.isEmpty() && !userId.equals("null");
    }

    @Deprecated
    public static void setUserNameAndUserId(String userName, String userId) {
        if (!inited) {
            noInitMsg("setUserNameAndUserId");
            return;
        }
        YDLogManager.getInstance().setLogConfigUserNameAndUserId(userName, userId);
    }

    public static void setLogUploadListener(LogUploadListener listener) {
        if (!inited) {
            noInitMsg("setLogUploadListener");
            return;
        }
        YDLogManager.setLogUploadListener(listener);
    }

    public interface LogUploadListener {
        void onUpload();
        void onLogCountUpdate(int count);
    }

    // <-==========================================new apis========================================->

    public static void forceUpload() {
        if (!inited) {
            noInitMsg("forceUpload");
            return;
        }
        YDLogManager.getInstance().forceUpload();
    }

    /**
     * The order matters: pending logs are uploaded under whoever was signed in, and any previous
     * user is signed off before the new id is set.
     */
    public static void onProfileSignIn(String userId) {
        if (!inited) {
            noInitMsg("onProfileSignIn");
            return;
        }
        // upload old data first
        forceUpload();

        // (1) 如果未退出前一个用户就登录第二个用户, 则切换用户的行为本身也会记在前一个用户名下
        if(isProfileSignedIn()) {
            // The sign-off event and its upload still carry the old user id, because trackSignIn
            // has not run yet.
            onProfileSignOff();
        }

        // (2) sign in the new user
        YDLogManager.getInstance().trackSignIn(userId, null);
        // Sent after trackSignIn, so this event is recorded under the new user.
        onEvent("sdk_profile_sign_in", null);
    }

    public static void onProfileSignOff() {
        if (!inited) {
            noInitMsg("onProfileSignOff");
            return;
        }
        // Logged before the upload and sign-off, so the event is attributed to the departing user
        // and is uploaded with that user's logs.
        onEvent("sdk_profile_sign_off", null);

        // force upload all the logs first
        // YDLogManager需要userID，因此必须在signOff前调用
        // NOTE: 必须用户离开或切换后则立即upload, 因为如果延迟到下一次登陆的时候再上传日志, 日志会被记在下一个用户名下
        forceUpload();

        // log out user
        YDLogManager.getInstance().trackSignOff();
    }

    /**
     * An empty or null event id is logged and dropped; otherwise the event goes to the default
     * server with no duration and no extra fields.
     */
    public static synchronized void onEvent(String eventId, @Nullable Map<String, String> params) {
        if (!inited) {
            noInitMsg("onEvent");
            return;
        }
        if (!TextUtils.isEmpty(eventId)) {
            YDLogManager.getInstance().trackEvent("com.youdao.logstats.default_server", eventId, null, params, null);
        } else {
            Logcat.d(TAG, "unexpected null parameter 'eventId' in onEvent");
        }
    }

    /**
     * Same as the two-argument form, but du is passed to trackEvent as the event's duration.
     */
    public static synchronized void onEvent(String eventId, @Nullable Map<String, String> params, long du) {
        if (!inited) {
            noInitMsg("onEvent");
            return;
        }
        if (!TextUtils.isEmpty(eventId)) {
            YDLogManager.getInstance().trackEvent("com.youdao.logstats.default_server", eventId, du, params, null);
        } else {
            Logcat.d(TAG, "unexpected null parameter 'eventId' in onEvent");
        }
    }

    public static void onPageStart(String pageName) {
        if (!inited) {
            noInitMsg("onPageStart");
            return;
        }
        onPageStart(pageName, "com.youdao.logstats.default_server", null);
    }

    public static void onPageStart(String pageName, @Nullable Map<String, String> params) {
        if (!inited) {
            noInitMsg("onPageStart");
            return;
        }
        onPageStart(pageName, "com.youdao.logstats.default_server", params);
    }

    /**
     * The cast selects the two-argument overload instead of the one taking a server key string.
     */
    public static void onPageEnd(String name) {
        if (!inited) {
            noInitMsg("onPageEnd");
            return;
        }
        onPageEnd(name, (Map<String, String>) null);
    }

    public static void onPageEnd(String name, Map<String, String> params) {
        if (!inited) {
            noInitMsg("onPageEnd");
            return;
        }
        // No channel is given, so the duration event carries no channel field.
        onPageEnd(name, "com.youdao.logstats.default_server", null, params);
    }

    /**
     * Builds a new params map that holds only the activity class name, so every resume records
     * which activity it was.
     */
    public static void onResume(Context context) {
        if (!inited) {
            noInitMsg("onResume");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("activity", context.getClass().getName());
        onResume(context, "com.youdao.logstats.default_server", map);
    }

    public static void onResume(Context context, @Nullable Map<String, String> params) {
        if (!inited) {
            noInitMsg("onResume");
            return;
        }
        // When params is null no activity entry is added and null is passed on, unlike the
        // one-argument overload.
        if (null != params) {
            params.put("activity", context.getClass().getName());
        }
        onResume(context, "com.youdao.logstats.default_server", params);
    }

    public static void onPause(Context context) {
        if (!inited) {
            noInitMsg("onPause");
            return;
        }
        onPause(context, "com.youdao.logstats.default_server", null);
    }

    public static void onPause(Context context, Map<String, String> params) {
        if (!inited) {
            noInitMsg("onPause");
            return;
        }
        onPause(context, "com.youdao.logstats.default_server", params);
    }

    // <-==========================================deprecated apis========================================->

    @Deprecated
    public static void doEvent(Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEvent");
            return;
        }
        doEvent("com.youdao.logstats.default_server", params);
    }

    @Deprecated
    public static void doEventRealTime(Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEventRealTime");
            return;
        }
        doEventRealTime("com.youdao.logstats.default_server", params);
    }

    @Deprecated
    public static void doEvent(String eventId, Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEvent");
            return;
        }
        // Passes the map unchecked to YDLogManager; null params and empty ids are not filtered
        // here.
        YDLogManager.getInstance().trackEvent(eventId, params);
    }

    @Deprecated
    public static synchronized void doEventRealTime(String eventId, Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEventRealTime");
            return;
        }
        // Both a non-null map and a non-empty event id are required; otherwise the call is only
        // logged.
        if (params != null && !TextUtils.isEmpty(eventId)) {
            YDLogManager.getInstance().trackEventRealTime(eventId, null, null, params);
        } else {
            Logcat.d(TAG, "unexpected null parameter in doEventRealTime");
        }
    }

    @Deprecated
    public static synchronized void onPageStart(String activity, String logServerKey, Map<String, String> params) {
        if (!inited) {
            noInitMsg("onPageStart");
            return;
        }
        // Opening a page force-ends any page still open in the page map before the new one is
        // stored.
        onDurationStart(activity, logServerKey, params, DurationType.PAGE);
    }

    @Deprecated
    public static synchronized void onPageEnd(String activity, String logServerKey, String channel, Map<String, String> params) {
        if (!inited) {
            noInitMsg("onPageEnd");
            return;
        }

        // crashed is false, so after this page closes any other open page is force-ended as well.
        onDurationEnd(activity, logServerKey, channel, params, DurationType.PAGE, false);
    }

    @Deprecated
    public static void onPageEnd(String activity, String channel, Map<String, String> params) {
        if (!inited) {
            noInitMsg("onPageEnd");
            return;
        }
        onPageEnd(activity, "com.youdao.logstats.default_server", channel, params);
    }

    @Deprecated
    public static void onPageEnd(String activity, String logServerKey) {
        if (!inited) {
            noInitMsg("onPageEnd");
            return;
        }
        onPageEnd(activity, logServerKey, "com.youdao.logstats.default_server", null);
    }

    @Deprecated
    public static void onResume(Context context, String logServerKey) {
        if (!inited) {
            noInitMsg("onResume");
            return;
        }
        onResume(context, logServerKey, null);
    }

    @Deprecated
    public static void onPause(Context context, String logServerKey) {
        if (!inited) {
            noInitMsg("onPause");
            return;
        }
        onPause(context, logServerKey, null);
    }

    @Deprecated
    public static void onResume(Context context, String logServerKey, Map<String, String> params) {
        if (!inited) {
            noInitMsg("onResume");
            return;
        }
        // Both a context and a non-empty server key are required; the activity class name becomes
        // the interval name, so two instances of one activity class share a single key.
        if (context != null && !TextUtils.isEmpty(logServerKey)) {
            if (null != params) {
                params.put("activity", context.getClass().getName());
            }
            onDurationStart(context.getClass().getName(), logServerKey, params, DurationType.ACTIVITY);
        } else {
            Logcat.d(TAG, "unexpected null parameter in onResume");
        }
    }

    @Deprecated
    public static void onPause(Context context, String logServerKey, Map<String, String> params) {
        if (!inited) {
            noInitMsg("onPause");
            return;
        }
        if (context != null && !TextUtils.isEmpty(logServerKey)) {
            if (null != params) {
                params.put("activity", context.getClass().getName());
            }
            // Ends the activity interval started by the matching onResume, which used the same
            // class name and server key.
            onDurationEnd(context.getClass().getName(), logServerKey, null, params, DurationType.ACTIVITY, false);
        } else {
            Logcat.d(TAG, "unexpected null parameter in onPause");
        }
    }

    @Deprecated
    public static void doEvent(String eventId, String logServerKey, Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEvent");
            return;
        }
        doEvent("com.youdao.logstats.default_server", eventId, logServerKey, params);
    }

    @Deprecated
    public static void doEventRealTime(String eventId, String logServerKey, Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEventRealTime");
            return;
        }
        doEventRealTime("com.youdao.logstats.default_server", eventId, logServerKey, params);
    }

    @Deprecated
    public static synchronized void doEvent(String eventId, String logServerKey, String channelId, Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEvent");
            return;
        }
        // Events with null params or an empty id are logged and not sent.
        if (params != null && !TextUtils.isEmpty(eventId)) {
            YDLogManager.getInstance().trackEvent(eventId, logServerKey, channelId, params);
        } else {
            Logcat.d(TAG, "unexpected null parameter in doEvent");
        }
    }

    @Deprecated
    public static synchronized void doEventRealTime(String eventId, String logServerKey, String channelId, Map<String, String> params) {
        if (!inited) {
            noInitMsg("doEventRealTime");
            return;
        }
        if (params != null && !TextUtils.isEmpty(eventId)) {
            YDLogManager.getInstance().trackEventRealTime(eventId, logServerKey, channelId, params);
        } else {
            Logcat.d(TAG, "unexpected null parameter in doEventRealTime");
        }
    }

    @Deprecated
    public static synchronized void doEvent(String eventId, JSONObject js) {
        if (!inited) {
            noInitMsg("doEvent");
            return;
        }
        // Each JSON value is flattened to text: strings stay as they are, and any other value
        // becomes its toString form, for example the number 3 becomes "3".
        if (js != null && !TextUtils.isEmpty(eventId)) {
            Map<String, String> params = new HashMap<String, String>();
            Iterator<String> iterator = js.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = js.opt(key);
                if (value instanceof String) {
                    params.put(key, (String) value);
                } else {
                    params.put(key, value.toString());
                }
            }
            YDLogManager.getInstance().trackEvent(eventId, params);
        } else {
            Logcat.d(TAG, "unexpected null parameter in doEvent");
        }
    }

    @Deprecated
    public static void doEvent(JSONObject js) {
        if (!inited) {
            noInitMsg("doEvent");
            return;
        }
        doEvent("com.youdao.logstats.default_server", js);
    }

    private static void noInitMsg(String methodName) {
        // The new exception is never thrown; it exists only to capture the stack of whoever called
        // too early.
        String methodStack = Utils.getCallStack(new Exception("see below"));
        Log.e(TAG, "还没init就调用了" + methodName + "()！当前调用栈：\n" + methodStack);
    }

    private static void onDurationStart(String strName, String logServerKey, Map<String, String> params, DurationType type) {
        // The type selects the map; a null type would throw here before any check runs.
        Map<String, PageLog> durationMap = type.equals(DurationType.ACTIVITY) ? YDLogTracker.mActivityPair : YDLogTracker.mPagePair;
        if (!TextUtils.isEmpty(strName) && !TextUtils.isEmpty(logServerKey)) {
            // For example, "Home" with server key "s1" becomes "Homes1"; the crash handler
            // recovers the server key by cutting off the page-name prefix.
            String pageKey = strName + logServerKey;
            // Runs before the new entry is stored, so every open interval of this type is
            // force-ended, including an earlier start with this same key.
            checkDurationMapEmpty(type, DurationOpType.START, strName);
            PageLog entity = new PageLog();
            entity.setPageName(strName);
            entity.setStartTime(DateUtil.currentTimeMillis());
            // The configured server for this key is serialized to a JSON string and stored on the
            // entry.
            entity.setLogServer(LogStatsJson.getString(getLogConfig().getServers().get(logServerKey), Server.class));
            entity.setParams(params);
            entity.setServerKey(logServerKey);

            if (YDLogManager.getLogConfig().isDebugMode()) {
                // In debug mode the start stack is kept so a later mismatch warning can show where
                // the unclosed interval began.
                entity.setPageStartCallStack(Utils.getCallStack(new Exception("see below")));
            }

            // put replaces any entry with the same key, so at most one open interval exists per
            // name and server pair.
            durationMap.put(pageKey, entity);
        } else {
            Logcat.d(TAG, "unexpected null parameter in onPageStart");
        }
    }

    /**
     * crashed is true only for forced ends coming from checkDurationMapEmpty; public end calls
     * pass false.
     */
    private static void onDurationEnd(String strName, String logServerKey, String channelId, Map<String, String> params, DurationType type, boolean crashed) {
        if (!TextUtils.isEmpty(strName) && !TextUtils.isEmpty(logServerKey)) {

            Map<String, PageLog> durationMap;
            String eventId;
            if (type.equals(DurationType.ACTIVITY)) {
                durationMap = mActivityPair;
                eventId = "sdk_activity_duration";
            } else {
                durationMap = mPagePair;
                eventId = "sdk_page_duration";
            }

            String pageKey = strName + logServerKey;
            // An end call with no matching start sends no event and only warns the developer in
            // debug mode.
            if (durationMap.containsKey(pageKey)) {
                PageLog entity = durationMap.get(pageKey);
                // An end time of zero marks an interval that is still open; an entry already
                // stamped sends nothing but is still removed below.
                if (entity.getEndTime() == 0) {
                    entity.setEndTime(DateUtil.currentTimeMillis());
                    if (null != params) {
                        if (entity.getParams() != null) {
                            // End params are merged into the map given at start, so on a shared
                            // key the end value wins and the caller's start map is changed in
                            // place.
                            entity.getParams().putAll(params);
                        } else {
                            entity.setParams(params);
                        }
                    }
                    // Forced ends report state "forced", while ordinary end calls report "normal".
                    doDurationEvent(logServerKey, channelId, entity, eventId, crashed ? "forced" : "normal");
                }
                // The entry is removed whether or not an event was sent, so a repeated end for one
                // key finds nothing and warns.
                durationMap.remove(pageKey);
            } else {
                if (type.equals(DurationType.PAGE)) {
                    warnUser("现在对 " + strName + " 调用了 onPageEnd(),但并没有找到配对的onPageStart()", null);
                } else {
                    warnUser("现在对 " + strName + " 调用了 onPause()，但并没有找到配对的onResume()", null);
                }
            }

            // Skipped on forced ends so that checkDurationMapEmpty and onDurationEnd do not keep
            // calling each other.
            if (!crashed) {
                checkDurationMapEmpty(type, DurationOpType.END, strName);
            }

        } else {
            Logcat.d(TAG, "unexpected null parameter in onDurationEnd");
        }
    }

    /**
     * Builds the extra fields of a duration event and sends it to the given server, carrying the
     * start-time params merged with any end-time params.
     */
    private static void doDurationEvent(String logServerKey, String channelId, PageLog entry, String eventId, String durationEndState) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("duration_target", entry.getPageName());
        ext.put("onStart", entry.getStartTime());
        ext.put("onEnd", entry.getEndTime());
        ext.put("duration_end_state", durationEndState);
        // For example, start 1000 and end 4500 give a duration of 3500, sent both as the event
        // duration and as the "duration" field.
        long du = entry.getEndTime() - entry.getStartTime();
        ext.put("duration", du);
        // A null channel leaves the field out entirely rather than storing a null value.
        if (channelId != null) {
            ext.put("channel", channelId);
        }
        YDLogManager.getInstance().trackEvent(logServerKey, eventId, du, entry.getParams(), ext);
    }

    /**
     * Called on every start and, unless the end is forced, on every end, so at most one interval
     * of each type stays open at a time.
     */
    private static void checkDurationMapEmpty(DurationType type, DurationOpType opType, String newPage) {
        Map<String, PageLog> durationMap = type.equals(DurationType.ACTIVITY) ? YDLogTracker.mActivityPair : mPagePair;
        if (durationMap.size() > 0) {
            for (Map.Entry<String, PageLog> entry : durationMap.entrySet()) {

                // Outside debug mode the leftover intervals are closed with no warning at all.
                if (YDLogTracker.getLogConfig().isDebugMode()) {
                    String startMethod = type.equals(DurationType.PAGE) ? "onPageStart()" : "onResume()";
                    String endMethod = type.equals(DurationType.PAGE) ? "onPageEnd()" : "onPause()";
                    String currOpMethod = opType.equals(DurationOpType.START) ?
                            (type.equals(DurationType.PAGE) ? "onPageStart()" : "onResume()") :
                            (type.equals(DurationType.PAGE) ? "onPageEnd()" : "onPause()");
                    String detailInfo = "\n此前对 " + entry.getValue().getPageName() + " 调用了 " + startMethod
                            + "，调用栈：\n" + entry.getValue().getPageStartCallStack();

                    warnUser("现在对 " + newPage + " 调用了 " + currOpMethod + " 但尚未对 " + entry.getValue().getPageName() + " 调用 " + endMethod, detailInfo);
                }

                // Each leftover interval is ended with no channel and no extra params, and is
                // reported as "forced".
                onDurationEnd(entry.getValue().getPageName(), entry.getValue().getServerKey(), null, null, type, true);
            }
        }
    }

    /**
     * Only acts in debug mode: it shows a long toast using the context from the configuration and
     * logs the title, the current stack and any detail text.
     */
    private static void warnUser(String title, String detailInfo) {
        if (YDLogTracker.getLogConfig().isDebugMode()) {
            Toast.makeText(getLogConfig().getContext(), title + "，详情见LOG", Toast.LENGTH_LONG).show();

            String callStack = Utils.getCallStack(new Exception("see below"));
            Logcat.w(TAG, title + " 当前调用栈：\n" + callStack + detailInfo);
        }
    }
}
