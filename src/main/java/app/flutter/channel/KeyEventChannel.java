/*
 * Holds a JSON-coded message channel named "flutter/keyevent" on the given messenger. No handler
 * is registered here; other code reaches the channel through the public field.
 */
package app.flutter.channel;

import androidx.annotation.NonNull;

import common.BasicMessageChannel;
import common.BinaryMessenger;
import common.JSONMessageCodec;

/**
 * 引擎的键盘事件通道
 */
public final class KeyEventChannel {
    public @NonNull
    final BasicMessageChannel<Object> keyEventChannel;

    public KeyEventChannel(@NonNull BinaryMessenger messenger) {
        this.keyEventChannel = new BasicMessageChannel<>(messenger, "flutter/keyevent", JSONMessageCodec.INSTANCE, null);
    }

    public interface KeyEventListener {}
}
