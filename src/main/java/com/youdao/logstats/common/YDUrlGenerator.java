/*
 * Builds the fixed set of device and app fields from the ClientMetadata singleton. Each call reads
 * the current values again into a new map, so callers may change the map they get.
 */
package com.youdao.logstats.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The device and app fields sent with every upload. */
public class YDUrlGenerator {
    private final ClientMetadata metadata;

    public YDUrlGenerator(Context context) {
        // Fetched once here; the values themselves are read from it on every generateUrlParams
        // call.
        metadata = ClientMetadata.getInstance(context);
    }

    public Map<String, String> generateUrlParams() {
        // A HashMap, so the order of the fields when iterated is unspecified.
        Map<String, String> params = new HashMap<>();
        params.put("sdk_version", metadata.getSdkVersion());
        params.put("os", metadata.getAndroidSdk());
        params.put("app_version", metadata.getAppVersion());
        params.put("package", metadata.getPackageName());
        params.put("manufacturer", metadata.getDeviceManufacturer());
        params.put("model", metadata.getDeviceModel());
        params.put("product", metadata.getDeviceProduct());
        params.put("device_id", metadata.getDeviceId());
        params.put("auid", metadata.getAuid());
        params.put("imei", metadata.getImei());
        params.put("screen", metadata.getScreen());
        // Non-string values are turned into text with String.valueOf.
        params.put("density", String.valueOf(metadata.getDensity()));
        params.put("orientation", metadata.getOrientationString());
        params.put("network_type", metadata.getActiveNetworkType().toString());
        params.put("network_subtype", String.valueOf(metadata.getActiveDetailNetworkType()));
        params.put("operator", metadata.getNetworkOperator());
        params.put("operator_name", metadata.getNetworkOperatorName());
        params.put("country", metadata.getIsoCountryCode());
        return params;
    }
}
