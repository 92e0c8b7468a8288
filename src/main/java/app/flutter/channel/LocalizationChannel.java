/*
 * Serves "Localization.getStringResource" calls on the JSON method channel "flutter/localization".
 * It passes the key and optional locale to the StringResolver set through setListener and replies
 * with the string it returns. Until a listener is set, calls return without any reply. Other
 * methods are reported as not implemented.
 */
package app.flutter.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import common.JSONMethodCodec;
import common.MethodCall;
import common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

import dart.DartExecutor;

/**
 * 引擎的本地化通道
 */
public final class LocalizationChannel {

    @NonNull
    public final MethodChannel channel;

    @NonNull
    @VisibleForTesting
    public final MethodChannel.MethodCallHandler methodHandler = new MethodChannel.MethodCallHandler() {

        @Override
        public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
            // Returning without touching the result leaves the call unanswered. This differs from
            // KeyboardChannel, which replies with cached state.
            if (listener == null) {
                return;
            }

            final String method = call.method;
            if (method.equals("Localization.getStringResource")) {
                // The arguments must be a JSONObject or this cast throws. A missing "key" makes
                // getString throw JSONException, which becomes an error reply carrying its
                // message.
                final JSONObject arguments = (JSONObject) call.arguments;
                try {
                    final String key = arguments.getString("key");
                    // When "locale" is absent, resolve receives null even though its parameter is
                    // marked @NonNull.
                    String locale = null;
                    if (arguments.has("locale")) {
                        locale = arguments.getString("locale");
                    }
                    result.success(listener.resolve(key, locale));
                } catch (JSONException e) {
                    result.error("error", e.getMessage(), null);
                }
            } else {
                result.notImplemented();
            }
        }
    };
    /**
     * Null until setListener is called. It is read on every incoming call.
     */
    @Nullable
    private StringResolver listener;


    public LocalizationChannel(@NonNull DartExecutor dartExecutor) {
        this.channel =
                new MethodChannel(
                        dartExecutor, "flutter/localization", JSONMethodCodec.INSTANCE, null);
        this.channel.setMethodCallHandler(methodHandler);
    }

    public void setListener(@Nullable StringResolver listener) {
        this.listener = listener;
    }


    public interface StringResolver {
        @NonNull
        String resolve(@NonNull String key, @NonNull String locale);
    }
}
