/*
 * Gives the app a persistent random yuid and keeps a server-issued yaid up to date. init builds an
 * AppBridge and runs initialize, which loads or creates the yuid, works out the current and
 * previous boot times, and starts SyncThread. That thread first posts to /yaid/create until a yaid
 * comes back, then posts to /yaid/update forever, storing any changed yaid through the bridge's
 * preferences. awaitYaid uses the ready flag and the lock to block a background caller until the
 * thread's first request finishes, while getYaid and getYuid print a stack trace and return an
 * empty string before init.
 */
package app.mimevio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import storage.Prefs;

import com.youdao.logstats.internet.Network;

import logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.message.BasicHttpResponse;

/**
 * YaidUtil类，用于管理Yaid和Yuid。
 */
public final class YaidUtil {

    // 宿主桥接的标记接口，实际实现为AppBridge
    public static interface YaidHost {
    }

    /**
     * Set once by initialize; every preference read, preference write and HTTP post goes through
     * it, so it must be set before SyncThread runs.
     */
    private AppBridge host;

    private volatile boolean initialized = false;
    /**
     * Null until loadYaid first reads preferences, then the last read or stored value; an empty
     * string means no yaid has been issued yet.
     */
    private volatile String yaid = null;
    /**
     * Long.MAX_VALUE marks an unknown creation time, which requestUpdatedYaid then tries to load
     * from preferences.
     */
    private volatile long yaidCreateTime = Long.MAX_VALUE;
    /**
     * Held by SyncThread during its first server request, so that awaitYaid can block until that
     * request ends.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Set by SyncThread just before its first request; awaitYaid polls it so it does not try the
     * lock before the thread has taken it.
     */
    private volatile boolean ready = false;
    private String yuid = "";

    /**
     * Boot time recorded for the previous boot, sent as lastBootTime; it is 0 when none was
     * stored.
     */
    private long lastBootTime;
    /**
     * Estimated epoch milliseconds of the current boot.
     */
    private long bootTime;

    private static YaidUtil instance;

    /**
     * Reads the preference only once; after that the cached field is returned, even if it is
     * empty, until storeYaid replaces it.
     */
    private String loadYaid() {
        if (this.yaid == null) {
            this.yaid = this.host.getPref("YDSTATS_YAID", "");
        }
        return this.yaid;
    }

    // 获取单例
    public synchronized static YaidUtil getInstance() {
        // Synchronized so that concurrent first calls share one instance; that instance stays
        // uninitialized until init is called.
        if (instance == null) {
            instance = new YaidUtil();
        }
        return instance;
    }

    /**
     * Runs at most once: a repeat call prints a stack trace and leaves all state unchanged. host
     * must be assigned before SyncThread starts, because the thread reads it right away.
     */
    private synchronized void initialize(AppBridge bridge) {
        if(this.initialized) {
            (new RuntimeException("已经init过了，不能再次init!")).printStackTrace();
            return;
        }
        this.host = bridge;
        // 读取或生成yuid
        String yuid = bridge.getPref("YDSTATS_YUID", "");
        // An empty preference means no yuid exists yet, so a random UUID is created and persisted,
        // and later runs reuse it.
        if(!yuid.isEmpty()) {
            this.yuid = yuid;
        }else {
            this.yuid = UUID.randomUUID().toString();
            bridge.putPref("YDSTATS_YUID", this.yuid);
        }
        // 获取启动时间
        this.bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // bootTime above is wall clock minus time since boot; for example 1,000,000 ms minus
        // 400,000 ms gives 600,000. Missing keys parse as 0.
        long prevLastBootTime = Long.parseLong(bridge.getPref("YDSTATS_LAST_BOOT_TIME", "0"));
        long prevCurrentBootTime = Long.parseLong(bridge.getPref("YDSTATS_CURRENT_BOOT_TIME", "0"));
        // 开机时间变化时，之前记录的当前开机时间即为上次开机时间
        if(this.bootTime != prevCurrentBootTime) {
            // This is a new boot: the stored current boot becomes the last boot, and both keys are
            // rewritten so that the next boot sees this one.
            this.lastBootTime = prevCurrentBootTime;
            bridge.putPref("YDSTATS_CURRENT_BOOT_TIME", Long.toString(this.bootTime));
            bridge.putPref("YDSTATS_LAST_BOOT_TIME", Long.toString(this.lastBootTime));
        }else {
            // Same boot as the stored one, so the previously saved last-boot value is kept.
            this.lastBootTime = prevLastBootTime;
        }
        // The flag is set before the thread starts, so the getters work immediately and return an
        // empty yaid until one is stored.
        this.initialized = true;
        // 启动同步线程
        (new SyncThread()).start();  // 启动yaid同步保活线程
    }

    /**
     * Background worker started by initialize. It never exits: it first obtains a yaid and then
     * keeps refreshing it, sharing host, lock, ready and the yaid cache with the outer instance.
     */
    final class SyncThread extends Thread {

        public SyncThread() {
            super("yaid-syncer");
        }

        @Override
        public final void run() {
            String yaid = host.getPref("YDSTATS_YAID", "");
            long delay = 5;
            // 获取新yaid
            int connectedTimes = 0;
            // Create phase, repeated until the server returns a non-empty yaid; a yaid already in
            // preferences skips this loop.
            while(yaid.isEmpty()) {
                boolean isFirst = false;
                try {
                    isFirst = !ready;
                    // Only the first attempt takes the lock, so awaitYaid waits for just that one
                    // request; later retries leave the lock free.
                    if(isFirst) lock.lock();  // 第一次同步，申请锁
                    ready = true;
                    yaid = requestNewYaid();
                    if(!yaid.isEmpty()) {
                        storeYaid(yaid);
                    }
                }catch (Throwable ex) {
                    String msg = ex.getMessage();
                    if(msg == null) msg = ex.getClass().getName();
                    Log.d("YaidUtil", msg);
                }finally {
                    if(isFirst) lock.unlock();  // 第一次同步成功或异常，解锁
                }
                // 非正常情况，需要等待 - 一直连续等待最长300秒
                delay *= 2;
                // The backoff doubles from 5 to 10, 20, 40, 80 and 160, then stays at 300 seconds
                // per wait.
                if(delay > 300) delay = 300;
                for(int i = 0; i < delay; i++) {
                    try {
                        Thread.sleep(1000);
                        // Connectivity is checked every second. While connected, the wait ends
                        // early, but at most three times in the thread's life, since
                        // connectedTimes is never reset.
                        if(connectedTimes >= 3 || !host.isNetworkConnected()) continue;
                        // 网络已联通时，申请重试
                        connectedTimes ++;
                        break;
                    }catch (InterruptedException e) {}
                }
            }
            // The update phase starts again from a fresh backoff.
            delay = 5;
            // 定期更新yaid
            while(true) {
                boolean isFirst = false;
                try {
                    // 获取旧yaid，接口调用要yaid
                    String oldYaid = loadYaid();
                    // ready is usually already true from the create loop, in which case no lock is
                    // taken here.
                    isFirst = !ready;
                    if(isFirst) {
                        lock.lock();  // 第一次同步，申请锁
                        ready = true;
                    }
                    // 尝试更新yaid
                    yaid = requestUpdatedYaid();
                    // Only a non-empty, changed yaid is saved; an empty reply keeps the old one.
                    if(!yaid.isEmpty() && !oldYaid.equals(yaid)) {
                        storeYaid(yaid);
                    }
                }catch (Throwable ex) {
                    // 更新失败时忽略，等待后重试
                }finally {
                    if(isFirst) lock.unlock();  // 第一次同步结束，可以解锁了
                }
                // 非正常情况，需要等待 - 一直连续等待最长3600秒
                delay *= 4;
                // The backoff quadruples from 5 to 20, 80, 320 and 1280, then is capped at 3600
                // seconds. An interrupt only cuts one second short.
                if(delay > 3600) delay = 3600;
                for(int i = 0; i < delay; i++) {
                    try {
                        Thread.sleep(1000);
                    }catch (InterruptedException e) {}
                }
            }
        }
    }

    /**
     * Splits the reply on &; for yaid=abc&createTime=123 it returns abc and stores 123 as the
     * create time. Unknown fields are ignored. The time is stored only when a yaid is also present
     * and createTime parses, and an absent yaid returns an empty string.
     */
    @NonNull
    private String parseResponse(String response) {
        String yaid = "";
        long createTime = Long.MAX_VALUE;
        String[] strs = response.split("&");
        for(String s : strs) {
            if(s.startsWith("yaid=")) {
                yaid = s.substring(5);
            }else if(s.startsWith("createTime=")) {
                try {
                    createTime = Long.parseLong(s.substring(11));
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if(!yaid.isEmpty() && createTime != Long.MAX_VALUE) {
            this.host.putPref("YDSTATS_YAID_CREATE_TIME", Long.toString(createTime));
        }
        return yaid;
    }

    /**
     * Returns the cached or stored yaid, or an empty string before init or before any yaid exists.
     */
    public final String getYaid() {
        if(!this.initialized) {
            (new RuntimeException("请先调用init!")).printStackTrace();
            return "";
        }
        return loadYaid();
    }

    /**
     * 等待yaid发生
     * 注意：该方法会阻止调用者的线程执行
     */
    public final void awaitYaid() {
        if(!this.initialized) {
            (new RuntimeException("请先调用init!")).printStackTrace();
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        // On the main thread it returns without waiting, and the getYaid result is discarded;
        // callers read the value afterwards.
        if(mainLooper.getThread() == Thread.currentThread()) {
            // 主线程上不等待，直接返回
            this.getYaid();
            return;
        }
        try {
            int retry = 0;
            // Polls up to 1000 times at 5 ms each, about 5 seconds in total, for SyncThread to
            // mark itself ready.
            while(!this.ready && retry < 1000) {
                retry++;
                Thread.sleep(5);
            }
            // Getting the lock means the first request is done, so the lock is released at once; a
            // timeout after 5 seconds just falls through.
            if(this.lock.tryLock(5, TimeUnit.SECONDS)) {
                this.lock.unlock();
            }
        }catch (InterruptedException ex) {}
        this.getYaid();
    }

    public final String getYuid() {
        if(!this.initialized) {
            (new RuntimeException("请先调用init!")).printStackTrace();
            return "";
        }
        return this.yuid;
    }

    /**
     * Returns an empty string when the post fails or the reply has no yaid, which keeps the create
     * loop retrying.
     */
    private String requestNewYaid() {
        // 准备请求
        String uri = this.host.getBaseUrl() + "/yaid/create";
        HashMap params = new HashMap();
        params.put("model", android.os.Build.MODEL);
        params.put("bootTime", Long.toString(this.bootTime));
        params.put("yuid", this.yuid);
        params.put("appName", this.host.getAppName());
        // 发起请求
        return parseResponse(this.host.postForm(uri, params));
    }

    private String requestUpdatedYaid() {
        // 准备请求
        String uri = this.host.getBaseUrl() + "/yaid/update";
        HashMap params = new HashMap();
        params.put("yaid", this.loadYaid());
        // Read from preferences only while the field is still unknown; once a real value is held,
        // later preference writes are not read again. An unparsable stored value leaves
        // Long.MAX_VALUE, which is then sent as is.
        if(this.yaidCreateTime == Long.MAX_VALUE) {
            try {
                this.yaidCreateTime = Long.parseLong(this.host.getPref("YDSTATS_YAID_CREATE_TIME", Long.toString(Long.MAX_VALUE)));
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        params.put("yaidCreateTime", Long.toString(this.yaidCreateTime));
        params.put("model", android.os.Build.MODEL);
        params.put("bootTime", Long.toString(this.bootTime));
        params.put("lastBootTime", Long.toString(this.lastBootTime));
        params.put("yuid", this.yuid);
        params.put("appName", this.host.getAppName());
        // 发起请求
        return parseResponse(this.host.postForm(uri, params));
    }

    /**
     * Updates both the in-memory cache read by loadYaid and the yaid preference.
     */
    private void storeYaid(String newYaid)  {
        this.yaid = newYaid;
        this.host.putPref("YDSTATS_YAID", newYaid);
    }

    /**
     * 初始化，初始化后才会有yaid和yuid的申请和更新
     * @param context：上下文
     * @param appName：应用名
     * @param baseUrl：服务端基础地址
     */
    public synchronized void init(Context context, String appName, String baseUrl) {
        try {
            // Any exception from building the bridge or from initialize is printed rather than
            // thrown; a failure before the flag is set leaves the instance uninitialized.
            this.initialize(new AppBridge(context, appName, baseUrl));
        }catch (Exception ex) {
            (new RuntimeException("YaidUtil init failed!", ex)).printStackTrace();
        }
    }

    /**
     * Adapter that gives YaidUtil access to Android preferences, connectivity and the logstats
     * HTTP client.
     */
    public static final class AppBridge implements YaidHost {

        private Context context;
        private String appName;
        private String baseUrl;
        private Network httpClient = new Network();

        public AppBridge(Context context, String appName, String baseUrl) {
            this.context = context;
            this.baseUrl = baseUrl;
            this.appName = appName;
        }

        public final String getAppName() {
            return this.appName;
        }

        public final String getBaseUrl() {
            return this.baseUrl;
        }

        public final boolean isNetworkConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            // A missing active network counts as disconnected.
            return activeInfo != null && activeInfo.isConnected();
        }

        public final String getPref(String key, String defValue) {
            // Reads from the private SharedPreferences file named after the package.
            return this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString(key, defValue);
        }

        /**
         * Posts params as a form and returns the body as UTF-8 text when the status is 200. Any
         * other status or exception yields an empty string, and a read error yields whatever text
         * was read before it.
         */
        public final String postForm(String uri, HashMap params) {
            String result = "";
            try {
                PostRequest request = new PostRequest(uri, params);
                BasicHttpResponse response = (BasicHttpResponse)httpClient.performRequest(request);
                if(response.getStatusLine().getStatusCode() == 200) {
                    Logger.d("request success");
                    StringBuilder builder = new StringBuilder();
                    final InputStream content = response.getEntity().getContent();
                    BufferedReader reader = null;

                    try {
                        reader = new BufferedReader(new InputStreamReader(content, Charset.forName("UTF-8")));

                        int c = 0;
                        // Reads one character at a time until the end of the stream.
                        while((c = reader.read()) != -1) {
                            builder.append((char)c);
                        }
                    } catch (Exception ex) {
                        Logger.e("request failed " + ex.getMessage());
                    } finally {
                        if(reader != null) {
                            try {
                                reader.close();
                            } catch (Exception ex) {
                                Logger.e("request failed " + ex.getMessage());
                            }
                        }

                    }

                    result = builder.toString();
                }else {
                    Logger.d("request failed");
                }
            }catch (Exception ex) {
                Logger.e("request failed " + ex.getMessage());
            }
            return result;
        }

        public final void putPref(String key, String value) {
            Prefs.putString(this.context, key, value);
        }

    }

}
