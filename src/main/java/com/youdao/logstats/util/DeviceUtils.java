/*
 * Supplies an identifier for the device, and falls back to a random one when the system gives
 * none.
 */
package com.youdao.logstats.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The Android id, or a random id where the device has none; the caller stores it. */
    public static String getDevicesId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats both null and "" as missing; the fallback is a 32-character
        // UUID with its dashes removed, and it is new on every call.
        return TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "") : androidId;
    }
}
