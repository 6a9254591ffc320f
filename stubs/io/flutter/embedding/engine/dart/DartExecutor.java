// Stand-in for the Flutter engine's DartExecutor (not served). No Dart code runs: this class plays
// the Dart side for the start and the tests. It calls the channels' handlers and gets their replies,
// listens to and cancels event channels, and keeps, a line each, what native code sends to Dart.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final List<String> received = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    @Override
    public void send(String message) {
        received.add(message);
    }

    /** What native code has sent to Dart (invokeMethod, events, end of stream), oldest first. */
    public List<String> received() {
        return received;
    }

    /**
     * Calls a channel as Dart does. The reply may come later; a channel with no handler is not
     * implemented, and a handler that throws answers an error, as in Flutter.
     */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            if (reply.text == null) {
                reply.error("error", e.toString(), null);
            }
        }
        return reply;
    }

    public void listen(String channel) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return;
        }
        handler.onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                send("event " + channel + " " + event);
            }

            @Override
            public void error(String code, String message, Object details) {
                send("error event " + channel + " " + code + " " + message);
            }

            @Override
            public void endOfStream() {
                send("end of stream " + channel);
            }
        });
    }

    public void cancel(String channel) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(null);
        }
    }

    /** One call's reply; a second reply to the same call throws, as in Flutter. */
    public static final class Reply implements MethodChannel.Result {
        private String text;

        private void reply(String line) {
            if (text != null) {
                throw new IllegalStateException("Reply already submitted");
            }
            text = line;
        }

        @Override
        public void success(Object result) {
            reply("success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            reply("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            reply("not implemented");
        }

        @Override
        public String toString() {
            return text == null ? "no reply" : text;
        }
    }
}
