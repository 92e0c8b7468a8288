/*
 * Registers a NullResultHandler on the JSON method channel "flutter/navigation", so every call
 * arriving on it succeeds with a null result. The public channel field gives other code access to
 * the same channel.
 */
package app.flutter.channel;

import androidx.annotation.NonNull;

import common.JSONMethodCodec;
import common.MethodChannel;

import dart.DartExecutor;

/**
 * 引擎导航通道
 */
public final class NavigationChannel {

    @NonNull public final MethodChannel channel;

    private final MethodChannel.MethodCallHandler methodHandler = new NullResultHandler();

    public NavigationChannel(@NonNull DartExecutor dartExecutor) {
        this.channel = new MethodChannel(dartExecutor, "flutter/navigation", JSONMethodCodec.INSTANCE, null);
        this.channel.setMethodCallHandler(this.methodHandler);
    }
}
