/*
 * Collects device, app, network and screen details for the stats code and exposes them through one
 * lazily built instance. Most values are read once in the private constructor and cached in
 * fields, while network type, orientation and density are queried on each call. The constructor
 * also stores a device id in the SharedPreferences file named after the package, which is the same
 * file the get/setSharedPref helpers use. getInstance(Context) must run before the no-argument
 * getInstance, which never creates the instance.
 */
package com.youdao.logstats.common;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.youdao.logstats.util.DeviceUtils;
import com.youdao.logstats.util.Logcat;

public class ClientMetadata {
    public enum YouDaoNetworkType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int mId;

        YouDaoNetworkType(int id) {
            mId = id;
        }

        @Override
        public String toString() {
            // Gives the numeric id rather than the name, so WIFI prints as "2" when concatenated
            // into a string.
            return Integer.toString(mId);
        }

        /**
         * Every mobile variant collapses to MOBILE. Anything unlisted, including UNKNOWN_NETWORK
         * (-1), maps to UNKNOWN.
         */
        private static YouDaoNetworkType fromAndroidNetworkType(int androidNetworkType) {
            switch (androidNetworkType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case TYPE_ETHERNET:
                    return ETHERNET;
                default:
                    return UNKNOWN;
            }
        }
    }

    public static final String TAG = "ClientMetadata";

    /**
     * One-letter codes returned by getOrientationString.
     */
    private static final String DEVICE_ORIENTATION_PORTRAIT = "p";
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "l";
    private static final String DEVICE_ORIENTATION_SQUARE = "s";
    private static final String DEVICE_ORIENTATION_UNKNOWN = "u";
    private static final String IFA_PREFIX = "ifa:";
    private static final String SHA_PREFIX = "sha:";

    /**
     * Sentinel used when the permission is missing or there is no active network;
     * fromAndroidNetworkType turns it into UNKNOWN.
     */
    private static final int UNKNOWN_NETWORK = -1;
    private static final int TYPE_ETHERNET = 9;

    /**
     * volatile so the double-checked locking in getInstance(Context) publishes a fully built
     * instance to other threads.
     */
    private static volatile ClientMetadata sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final ConnectivityManager mConnectivityManager;
    private final String packageName;
    private final String mDeviceManufacturer;
    private final String mDeviceModel;
    private final String mDeviceProduct;
    private final String mSdkVersion;
    private final String mAppVersion;
    private String androidSdk;
    private String mDeviceId;
    private String mNetworkOperator;
    private String mNetworkOperatorName;
    private String mIsoCountryCode;
    private String mScreen;
    private String mAUid;
    /**
     * Guards writes in innerSetSharedPref; reads are not locked.
     */
    static Object lockForPrefsUpdate = new Object();

    private ClientMetadata(Context context) {
        androidSdk = "Android " + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
        // Holding the application context rather than the caller's keeps this long-lived singleton
        // from retaining an activity.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.mDeviceManufacturer = Build.MANUFACTURER;
        this.mDeviceModel = Build.MODEL;
        this.mDeviceProduct = Build.PRODUCT;
        // Fixed in code, separate from the app's own versionName kept in mAppVersion.
        this.mSdkVersion = "1.2.0";
        this.mAppVersion = getAppVersionFromContext(mContext);
        this.packageName = getAppPackageNameFromContext(mContext);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mNetworkOperator = tm.getNetworkOperator();
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // If the phone type is CDMA and it has a SIM in it, we want to also use the MCC/MNC from the SIM.
            mNetworkOperator = tm.getSimOperator();
        }
        mIsoCountryCode = tm.getNetworkCountryIso();
        try {
            // A SecurityException here leaves the operator name null.
            mNetworkOperatorName = tm.getNetworkOperatorName();
        } catch (SecurityException se) {
            mNetworkOperatorName = null;
        }

        mAUid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            // Stored as "width,height" in pixels, such as "1080,2340". It stays null if no metrics
            // are returned.
            mScreen = dm.widthPixels+","+dm.heightPixels;
        }
        mDeviceId = "";
        // If reading or creating the id throws SecurityException, mDeviceId stays the empty
        // string.
        try {
            // The id is computed once and cached under YDSTATS_DEVICE_ID, so later runs reuse it
            // instead of calling DeviceUtils again.
            String deviceId = mPrefs.getString("YDSTATS_DEVICE_ID", "");
            if(TextUtils.isEmpty(deviceId)){
                deviceId = DeviceUtils.getDevicesId(mContext);
                mPrefs.edit().putString("YDSTATS_DEVICE_ID", deviceId).apply();
            }
            mDeviceId = deviceId;
        } catch (SecurityException exception) {
        }
    }

    /**
     * Returns null if getPackageName throws.
     */
    private static String getAppPackageNameFromContext(final Context context) {
        try {
            String packageName = context.getPackageName();
            return packageName;
        } catch (Exception exception) {
            Logcat.d(TAG, "Failed to retrieve PackageInfo#versionName.");
            return null;
        }
    }

    /**
     * Returns the versionName from PackageInfo, or null when the lookup throws, for example
     * NameNotFoundException.
     */
    private static String getAppVersionFromContext(final Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception exception) {
            Logcat.d(TAG, "Failed to retrieve PackageInfo#versionName.");
            return null;
        }
    }

    /**
     * Do not use outside of tests.
     */
    public static synchronized void clearForTesting() {
        sInstance = null;
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside stops two threads that both saw null from building two instances. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static ClientMetadata getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ClientMetadata.class) {
                if (sInstance == null) {
                    sInstance = new ClientMetadata(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads a meta-data entry from this app's manifest. The result is "unknowned" when the package
     * lookup fails or no meta-data bundle exists, and null when the bundle has no String under
     * key.
     */
    private static String innerGetManifestField(Context context, String key) {
        String value = "unknowned";
        try {
            String packageName = getAppPackageNameFromContext(context);
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo
                    (packageName, PackageManager.GET_META_DATA);//PackageManager.GET_META_DATA需要加上，否则拿不到values
            Bundle aBundle =ai.metaData;
            // An application that declares no meta-data has a null bundle; the default stays.
            if (aBundle != null) value = aBundle.getString(key);
            Log.d(TAG, "reading packageName=" + packageName + " key=" + key + " ret=" + value);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return value;
    }

    /**
     * Reads the package-named preferences file without taking lockForPrefsUpdate.
     */
    public static String innerGetSharedPref(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void innerSetSharedPref(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so the lock only
        // serializes the edits.
        synchronized (lockForPrefsUpdate) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Returns the NetworkInfo subtype only for a MOBILE connection. Otherwise it returns -1,
     * including when ACCESS_NETWORK_STATE is not granted.
     */
    public int getActiveDetailNetworkType() {
        int subType = -1;
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            int activeNetworkType = activeNetwork != null ? activeNetwork.getType() : UNKNOWN_NETWORK;
            final YouDaoNetworkType youDaoNetworkType = YouDaoNetworkType.fromAndroidNetworkType(activeNetworkType);
            if (youDaoNetworkType == YouDaoNetworkType.MOBILE) {
                // activeNetwork is non-null here: a null network yields UNKNOWN_NETWORK, which
                // maps to UNKNOWN and never to MOBILE.
                subType = activeNetwork.getSubtype();
            }
        }
        return subType;

    }


    /**
     * Falls back to UNKNOWN when ACCESS_NETWORK_STATE is not granted or there is no active
     * network.
     */
    public YouDaoNetworkType getActiveNetworkType() {
        int activeNetworkType = UNKNOWN_NETWORK;
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                activeNetworkType = activeNetwork.getType();
            }
        }
        return YouDaoNetworkType.fromAndroidNetworkType(activeNetworkType);
    }

    public String getAndroidSdk() {
        return androidSdk;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * android_id
     */
    public String getAuid() {
        return mAUid;
    }

    /**
     * Read on every call, unlike mScreen, which is fixed at construction.
     */
    public float getDensity() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.density;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceProduct() {
        return mDeviceProduct;
    }


    /**
     * Always the literal "unknown"; no IMEI is read.
     */
    public String getImei() {
        return "unknown";
    }


    public String getIsoCountryCode() {
        return mIsoCountryCode;
    }


    //======================================================================
    // 获取manifest中配置的meta-data  通过this就能获取
    //======================================================================
    public String getManifestField(String key) {
        // "unknowned" is returned only when no context is held.
        if (mContext != null) {
            return innerGetManifestField(mContext, key);
        }
        return "unknowned";
    }

    public String getNetworkOperator() {
        return mNetworkOperator;
    }

    public String getNetworkOperatorName() {
        return mNetworkOperatorName;
    }

    public String getOrientationString() {
        // Mapped to a one-letter code; ORIENTATION_UNDEFINED and any other value give "u".
        final int orientation = mContext.getResources().getConfiguration().orientation;
        String ret = DEVICE_ORIENTATION_UNKNOWN;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                ret = DEVICE_ORIENTATION_LANDSCAPE;
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                ret = DEVICE_ORIENTATION_PORTRAIT;
                break;
            }
            case Configuration.ORIENTATION_SQUARE: {
                ret = DEVICE_ORIENTATION_SQUARE;
                break;
            }
            case Configuration.ORIENTATION_UNDEFINED:
            default: {
                break;
            }
        }
        return ret;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getScreen() {
        return this.mScreen;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    //======================================================================
    // 获取sharedPref存的数据   通过this就能获取
    //======================================================================
    public String getSharedPref(String key, String dv) {
        // dv is returned when the key is absent; "unknowned" only when there is no context.
        if (mContext != null) {
            return innerGetSharedPref(mContext, key, dv);
        }
        return "unknowned";
    }

    /**
     * Does nothing without a context.
     */
    public void setSharedPref(String key, String value) {
        if (mContext != null) {
            innerSetSharedPref(mContext, key, value);
        }
    }

    //======================================================================
    // 获取manifest中配置的meta-data  通过applicationId和context拿
    //======================================================================
    private static String innerGetManifestField(Context context, String applicationId, String key) {
        // Looks up meta-data for the given applicationId instead of this package. The local named
        // packageName holds the meta-data value and stays "unknowned" when the package or bundle
        // is missing.
        String packageName = "unknowned";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo
                    (applicationId, PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if (aBundle != null) packageName = aBundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }

    /**
     * Never creates the instance. While sInstance is null the inner branch returns null, so this
     * gives null until getInstance(Context) has run.
     */
    public static ClientMetadata getInstance() {
        if (sInstance == null) {
            synchronized (ClientMetadata.class) {
                if (sInstance == null) {
                    return sInstance;
                }
            }
        }
        return sInstance;
    }
}
