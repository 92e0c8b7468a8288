/*
 * Registers a handler on the "flutter/deferredcomponent" method channel of the given Dart
 * executor. The handler accepts every call but never touches the result, so no success, error or
 * not-implemented reply is ever sent back for a call.
 */
package app.flutter.channel;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import common.MethodCall;
import common.MethodChannel;
import common.StandardMethodCodec;

import flutter.FlutterInjector;

import dart.DartExecutor;

import java.util.HashMap;

/**
 * 引擎的 Deferred Components 通道
 */
public final class DeferredComponentChannel {
    @VisibleForTesting
    @NonNull
    final MethodChannel.MethodCallHandler methodHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
            // 不处理任何调用，也不回复
        }
    };

    public DeferredComponentChannel(@NonNull DartExecutor dartExecutor) {
        final MethodChannel methodChannel =
                new MethodChannel(
                        dartExecutor,
                        "flutter/deferredcomponent",
                        StandardMethodCodec.INSTANCE,
                        null);
        // The handler is registered while the object is being built, so it is active as soon as
        // the constructor returns.
        methodChannel.setMethodCallHandler(methodHandler);
        FlutterInjector.instance();
        new HashMap<>();
    }
}
