package app.flutter.channel;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Simple {@link MethodChannel.MethodCallHandler} that always sends a null result.
 */
final class NullResultHandler implements MethodChannel.MethodCallHandler {
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Callers never get notImplemented or an error, even for unknown method names.
        result.success(null);
    }
}
