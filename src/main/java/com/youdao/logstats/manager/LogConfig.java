/*
 * Holds the logging setup for the stats library: app key, channels, upload intervals, thresholds,
 * database name, servers and user profile fields. A Builder seeds defaults and manifest values,
 * takes caller overrides, then build() resolves the persisted first channel and user fields and
 * publishes the static receiver URL. Each LogConfig keeps a reference to its Builder rather than
 * copying it, so most getters read the builder's fields live and
 * setDebugMode/setUpdateServerCallback write back into it. getExtraParams merges these values into
 * the per-request parameter map.
 */
package com.youdao.logstats.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.youdao.logstats.common.ClientMetadata;
import com.youdao.logstats.common.YDUrlGenerator;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class LogConfig {
    private static final String TAG = LogConfig.class.getSimpleName();
    public static final String DEFAULT_RECEIVER_URL_HTTP = "http://sdk-log.youdao.com/sdk-log";
    public static final String DEFAULT_RECEIVER_URL_HTTPS = "https://sdk-log.youdao.com/sdk-log";
    public static final String DEFAULT_BASEURL_FOR_YAID_HTTP = "http://sdk-log.youdao.com";
    /**
     * Static and shared by every instance; each build() overwrites it, so a setReceiverUrl call
     * only lasts if it comes after the last build().
     */
    private static volatile String receiverUrl;
    private boolean isAppStart = true;
    /**
     * Holds the literal text "null" rather than a null reference, so that getExtraParams always
     * has a non-null value to send for this field; userId follows the same rule.
     */
    private String userName = "null";
    private String userId = "null";
    //meta data key name
    public static final String YDSTATS_APP_KEY = "YDSTATS_APP_KEY";
    public static final String YDSTATS_CHANNEL = "YDSTATS_VENDOR";

    public static final String YDSTATS_FIRST_CHANNEL = "YDSTATS_FIRST_VENDOR";
    public static final String YDSTATS_USERNAME = "YDSTATS_USERNAME";
    public static final String YDSTATS_USERID = "YDSTATS_USERID";

    public static String getReceiverUrl() {
        return receiverUrl;
    }

    public static void setReceiverUrl(String url) {
        receiverUrl = url;
    }

    public interface UpdateServerCallback {
        void update(Server server);
    }

    /**
     * Shared rather than copied: two configs built from one Builder see each other's changes.
     */
    private Builder builder;

    private LogConfig(Builder builder) {
        this.builder = builder;
    }

    private LogConfig() {
    }

    @Deprecated
    public void setABTest(String abValue) {
        if (TextUtils.isEmpty(abValue)) {
            return;
        }
        // Writes into the params map that the default server currently holds, so it affects later
        // requests to that server.
        getDefaultServer().getParams().put("abtest", abValue);
    }

    /**
     * Persisting the value lets a later build() restore it through normalizeProfileField; the
     * field is also updated so this instance uses it at once.
     */
    protected void setUserName(String value) {
        ClientMetadata.getInstance().setSharedPref(YDSTATS_USERNAME, value);
        userName = value;
    }

    protected void setUserId(String value) {
        ClientMetadata.getInstance().setSharedPref(YDSTATS_USERID, value);
        userId = value;
    }

    public String getAppKey() {
        return builder.appKey;
    }

    public String getChannel() {
        return builder.channel;
    }

    public String getFirstChannel() {
        return builder.firstChannel;
    }

    public Context getContext() {
        return builder.context;
    }

    public String getLogDBName() {
        return builder.logDBName;
    }

    public int getPageSessionContinueMillis() {
        return builder.pageSessionContinueMillis;
    }

    public int getWIFIUploadIntervalMillis() {
        return builder.uploadIntervalWIFIMillis;
    }

    public int getUploadTimeoutMillis() {
        return builder.uploadTimeoutMillis;
    }

    public int getUploadMinNum() {
        return builder.uploadMinNum;
    }

    public int getDailyRetryTimes() {
        return builder.dailyRetryTimes;
    }

    public Map<String, Server> getServers() {
        return builder.servers;
    }

    protected String getUserId() {
        return userId;
    }

    public int getGPRSUploadIntervalMillis() {
        return builder.uploadIntervalGPRSMillis;
    }

    public Server getDefaultServer() {
        return builder.getDefaultServer();
    }

    public boolean isDebugMode() {
        return builder.debugMode;
    }

    /**
     * Mutates the underlying Builder, so any other config built from the same builder also
     * switches mode.
     */
    public void setDebugMode(boolean b) {
        builder.debugMode = b;
    }

    /**
     * Starts from the generated URL parameters and then overwrites or adds identity fields. For
     * example, with no profile stored, "username" and "userid" are sent as the string "null". The
     * IP address is looked up again on each call.
     */
    public Map<String, String> getExtraParams() {
        Map<String, String> params = new YDUrlGenerator(getContext())
                .generateUrlParams();
        params.put("appKey", getAppKey());
        params.put("vendor", getChannel());
        params.put("first_vendor", getFirstChannel());
        params.put("username", userName);
        params.put("userid", userId);
        params.put("ip", NetworkUtil.getIpAddress(getContext()));
        return params;
    }

    public void setUpdateServerCallback(UpdateServerCallback callback) {
        builder.updateServerCallback = callback;
    }

    public UpdateServerCallback getUpdateCookieCallback() {
        return builder.updateServerCallback;
    }

    /**
     * a builder for producing {@link LogConfig} instance. Use this builder when
     * you need to create a new custom logconfig. For example
     * <p>
     * <code> final LogConfig config = new LogConfig.Builder(this) //
     * .setUploadTimeoutMillis(5000) // .build();
     * </code> The default value is below:
     * <table border=1>
     * <tr>
     * <td>config prop</td>
     * <td>default value</td>
     * </tr>
     * <tr>
     * <td>logDBName</td>
     * <td>com_youdao_logstats.db</td>
     * </tr>
     * <tr>
     * <td>pageSessionContinueMillis</td>
     * <td>30s</td>
     * </tr>
     * <tr>
     * <td>uploadIntervalWIFIMillis</td>
     * <td>30s</td>
     * </tr>
     * <tr>
     * <td>uploadTimeoutMillis</td>
     * <td>10s</td>
     * </tr>
     * </table>
     *
     * @see LogConfig
     */
    public static class Builder {

        private Context context;
        private String logDBName;
        private int pageSessionContinueMillis;
        private int uploadIntervalWIFIMillis;
        private int uploadTimeoutMillis;
        private int uploadMinNum;
        private int dailyRetryTimes;
        private Map<String, Server> servers;
        private String appKey;
        private String channel;
        private String firstChannel;
        private boolean debugMode;
        private UpdateServerCallback updateServerCallback = null;
        private int uploadIntervalGPRSMillis;
        private boolean useHttps = true;

        /**
         * The application context is stored, not the caller's one, so the builder does not hold an
         * Activity. The defaults set here are the minimums enforced by the matching setters,
         * except that the timeout minimum is 1000 and the retry minimum is 3.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
            if (this.context == null) {
                throw new IllegalStateException("context can not be null");
            }
            uploadTimeoutMillis = 10000;
            uploadIntervalWIFIMillis = 30000;
            uploadIntervalGPRSMillis = 60000;
            uploadMinNum = 50;
            dailyRetryTimes = 10;
            logDBName = "com_youdao_logstats.db";
            pageSessionContinueMillis = 30000;
            debugMode = false;
            servers = new HashMap<String, Server>();
            // This call passes the context to ClientMetadata; build() and setUserName/setUserId
            // later use the no-argument getInstance, so they rely on this constructor having run
            // first. Manifest values read here can be replaced by setChannel/setAppKey, since
            // those run afterwards.
            ClientMetadata clientMetaData = ClientMetadata.getInstance(context);
            channel = clientMetaData.getManifestField(YDSTATS_CHANNEL);
            appKey = clientMetaData.getManifestField(YDSTATS_APP_KEY);
            Server defauServer = new Server();
            // Each builder starts with an empty Server under the default key, so getDefaultServer
            // and the default-server setters never find the map empty unless that key is replaced
            // with null.
            addServer("com.youdao.logstats.default_server", defauServer);
        }

        @Deprecated
        public Builder addServer(String key, Server server) {
            servers.put(key, server);
            return this;
        }

        /**
         * @return the LogConfig instance
         */
        public LogConfig build() {
            // The missing-channel and missing-appKey checks only warn, with a toast and a log
            // line, and only in debug mode; build() still returns a config.
            if (debugMode && (channel == null || channel.isEmpty())) {
                Toast.makeText(context, "没有设置vendor(渠道）！详见LOG", Toast.LENGTH_LONG).show();
                Log.w(TAG, "没有设置vendor(渠道）！可通过如下两种方式之一配置：\n" +
                        "1) LogConfg logConf = new LogConfig.Builder(this).setChannel(\"xxx\").build();\n" +
                        "2) AndroidManifest.xml中用“YDSTATS_VENDOR”属性指定渠道商\n" +
                        "如果两种方案都使用，则方案2）的优先级更高。");
            }
            if (debugMode && (appKey == null || appKey.isEmpty())) {
                Toast.makeText(context, "没有设置appkey！详见LOG", Toast.LENGTH_LONG).show();
                Log.w(TAG, "没有设置appkey！可通过如下两种方式之一配置：\n" +
                        "1) LogConfg logConf = new LogConfig.Builder(this).setAppKey(\"xxx\").build();\n" +
                        "2) AndroidManifest.xml中用“YDSTATS_APP_KEY”属性指定appkey\n" +
                        "如果两种方案都使用，则方案2）的优先级更高。");
            }
            ClientMetadata clientMetaData = ClientMetadata.getInstance();
            // The first channel is sticky across builds. If the stored value is null, empty or
            // "unknowned" and the current channel is usable, the current channel is saved. For
            // example, stored null with channel "storeA" saves "storeA"; a later build with
            // channel "storeB" keeps "storeA". If neither value is usable, the stored value is
            // kept as read, possibly null.
            firstChannel = clientMetaData.getSharedPref(YDSTATS_FIRST_CHANNEL, null);
            if (firstChannel == null || firstChannel.isEmpty() || firstChannel.equals("unknowned")) {
                if (channel != null && !channel.isEmpty() && !channel.equals("unknowned")) {
                    firstChannel = channel;
                    clientMetaData.setSharedPref(YDSTATS_FIRST_CHANNEL, firstChannel);
                }
            }

            String userName = clientMetaData.getSharedPref(YDSTATS_USERNAME, null);
            String userId = clientMetaData.getSharedPref(YDSTATS_USERID, null);

            // The profile fields are assigned after construction because they come from shared
            // preferences, not from the builder.
            LogConfig config = new LogConfig(this);
            config.userName = normalizeProfileField(userName);
            config.userId = normalizeProfileField(userId);

            // Runs on every build, replacing any earlier receiver URL for all configs.
            LogConfig.receiverUrl = useHttps ? DEFAULT_RECEIVER_URL_HTTPS : DEFAULT_RECEIVER_URL_HTTP;
            return config;
        }

        /**
         * Folds null, "unknowned" and "null" into the single marker "null"; any other string
         * passes through unchanged.
         */
        private static String normalizeProfileField(String field) {
            return field == null || field.equals("unknowned") || field.equals("null") ? "null" : field;
        }

        @Deprecated
        public Builder setDefaultServer(Server server) {
            // Replaces the object under the default key, so headers or params set earlier through
            // setDefaultServerHeaders/Params stay on the discarded server; call this first.
            addServer("com.youdao.logstats.default_server", server);
            return this;
        }

        /**
         * 设置默认服务器的请求头。
         *
         * @param headers map
         */
        public Builder setDefaultServerHeaders(Map<String, String> headers) {
            // Acts on whatever Server is currently under the default key.
            getDefaultServer().setHeaders(headers);
            return this;
        }

        /**
         * 设置默认服务器的url请求参数。
         *
         * @param params map
         */
        public Builder setDefaultServerParams(Map<String, String> params) {
            getDefaultServer().setParams(params);
            return this;
        }

        public Builder setLogDBName(String string) {
            logDBName = string;
            return this;
        }

        @Deprecated
        public Builder setPageSessionContinueMillis(int millis) {
            // Values below 30000 are silently ignored and the current value is kept; for example,
            // 10000 leaves 30000. The other numeric setters follow the same pattern with their own
            // minimums.
            if (millis < 30000) {
                return this;
            }
            pageSessionContinueMillis = millis;
            return this;
        }

        public Builder setUploadIntervalWIFIMillis(int millis) {
            if (millis < 30000) {
                return this;
            }
            uploadIntervalWIFIMillis = millis;
            return this;
        }

        public Builder setUploadIntervalGPRSMillis(int millis) {
            // The mobile-network minimum, 60000, is higher than the Wi-Fi minimum, 30000.
            if (millis < 60000) {
                return this;
            }
            uploadIntervalGPRSMillis = millis;
            return this;
        }

        public Builder setUploadTimeoutMillis(int millis) {
            if (millis < 1000) {
                return this;
            }
            uploadTimeoutMillis = millis;
            return this;
        }

        public Builder setUploadMinNum(int num) {
            // A smaller batch threshold such as 20 is dropped, leaving 50 or the last accepted
            // value.
            if (num < 50) {
                return this;
            }
            uploadMinNum = num;
            return this;
        }

        public Builder setDailyRetryTimes(int times) {
            if (times < 3) {
                return this;
            }
            dailyRetryTimes = times;
            return this;
        }

        private Server getDefaultServer() {
            return servers.get("com.youdao.logstats.default_server");
        }

        public Builder setAppKey(String string) {
            // Empty or null input keeps the existing key, which may have come from the manifest.
            if (!TextUtils.isEmpty(string)) {
                appKey = string;
            }
            return this;
        }

        public Builder setChannel(String channel) {
            if (!TextUtils.isEmpty(channel)) {
                this.channel = channel;
            }
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            this.debugMode = debug;
            return this;
        }

        @Deprecated
        public Builder setUpdateServerCallback(UpdateServerCallback callback) {
            this.updateServerCallback = callback;
            return this;
        }

        /**
         * Only takes effect inside build(), where it picks which of the two default receiver URLs
         * is published.
         */
        public Builder setUseHttps(boolean isUsed) {
            this.useHttps = isUsed;
            return this;
        }
    }
}
