/*
 * Answers the "flutter/keyboard" method channel with a map of the current keyboard state. The
 * constructor registers the handler, and setListener may be called later. Until a listener is set,
 * every call succeeds with the last saved map, whatever its method. That map is empty at first.
 * With a listener, "getKeyboardState" fetches a fresh map from it and caches it, and any other
 * method is reported as not implemented.
 */
package app.flutter.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.BinaryMessenger;
import common.MethodCall;
import common.MethodChannel;
import common.StandardMethodCodec;

import io.flutter.embedding.android.KeyboardManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 引擎键盘通道
 */
public final class KeyboardChannel {

    /** 键盘监听 */
    public interface KeyboardListener {

    }

    /** 方法调用处理 */
    @NonNull
    public final MethodChannel.MethodCallHandler methodHandler =
            new MethodChannel.MethodCallHandler() {
                /**
                 * 当前键盘状态
                 */
                Map<Long, Long> keyboardState = new HashMap<>(); // empty map

                @Override
                public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                    // This check runs before the method switch, so even unknown method names
                    // succeed with the cached map while no listener is set.
                    if (listener == null) {
                        result.success(keyboardState); // 未设置监听时返回当前保存的状态
                        return;
                    }
                    String method = call.method;
                    switch (method) {
                        case "getKeyboardState":
                            try {
                                // The listener must actually be a KeyboardManager, or this cast
                                // throws ClassCastException, which is not caught here. The cached
                                // map is replaced only when the call returns normally.
                                keyboardState = ((KeyboardManager) listener).getKeyboardState();
                            } catch (IllegalStateException e) {
                                // On IllegalStateException, the error reply carries the exception
                                // message and the previously cached map stays in place.
                                result.error("error", e.getMessage(), null);
                                break;
                            }
                            result.success(keyboardState);
                            break;
                        default:
                            result.notImplemented();
                            break;
                    }
                }
            };

    /** 键盘通道 */
    public KeyboardChannel(@NonNull BinaryMessenger messenger) {
        MethodChannel channel =
                new MethodChannel(
                        messenger, "flutter/keyboard", StandardMethodCodec.INSTANCE, null);
        channel.setMethodCallHandler(methodHandler);
    }

    /**
     * 设置引擎的监听
     *
     * @param listener 可为 null
     */
    public void setListener(@Nullable KeyboardListener listener) {
        // The handler reads this field on every call, so a change applies from the next incoming
        // call. Passing null restores the cached-state replies.
        this.listener = listener;
    }

    private KeyboardListener listener;
}
