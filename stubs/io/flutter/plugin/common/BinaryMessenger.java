// Stand-in for the Flutter engine (not served by any registry reachable here): only what the app calls.
package io.flutter.plugin.common;

/** Carries method calls between the native side and the Dart side, by channel name. */
public interface BinaryMessenger {
    /**
     * Flutter's BinaryMessenger has no such method; it carries encoded ByteBuffers through
     * setMessageHandler and send.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the native side to the Dart side. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
