// Stand-in for Flutter's BinaryMessenger (not served): channels pass Java objects, with no codec. The
// native side of each channel puts its handler here; what native code sends to Dart arrives as a line.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void send(String message);
}
