// Stand-in for the Flutter engine (not served by any registry reachable here). It plays both ends
// of the channels: native handlers register by channel name, and the Dart side (the start example,
// a test) sends method calls with invokeMethod() and reads what the native side sent in received.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Flutter's DartExecutor, which passes codec-encoded byte buffers to a running Dart
 * isolate, this one hands MethodCall objects straight to handlers and to received, with no
 * encoding.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Calls the native side made to the Dart side, oldest first. */
    public final List<Message> received = new ArrayList<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        check(call.arguments);
        received.add(new Message(channel, call));
        if (callback != null) {
            // Flutter would deliver the call to Dart and give the callback the Dart handler's
            // answer; here the call is only recorded and the callback always gets notImplemented
            // at once.
            callback.notImplemented();
        }
    }

    /**
     * A call from the Dart side. Like Flutter, a channel without a handler answers notImplemented,
     * and a handler that throws answers the error "error".
     */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        check(arguments);
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** Refuses what Flutter's standard codec cannot carry. */
    static Object check(Object value) {
        // Flutter's StandardMessageCodec also carries Short, Byte, Float, BigInteger and int[],
        // long[] and double[] arrays, which throw here.
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                check(item);
            }
            return value;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                check(entry.getKey());
                check(entry.getValue());
            }
            return value;
        }
        throw new IllegalArgumentException("Unsupported value: " + value.getClass().getName());
    }

    public static final class Message {
        public final String channel;
        public final MethodCall call;

        Message(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call;
        }
    }

    /** The answer to one Dart call; done once the native side has answered. */
    public static final class Reply implements MethodChannel.Result {
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answer();
            value = check(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            answer();
            check(details);
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answer();
            notImplemented = true;
        }

        private void answer() {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
        }

        @Override
        public String toString() {
            if (!done) {
                return "(no reply yet)";
            }
            if (notImplemented) {
                return "notImplemented";
            }
            return errorCode != null ? "error " + errorCode + ": " + errorMessage : String.valueOf(value);
        }
    }
}
