// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common), which no registry serves: it
// carries method calls between the host's MethodChannels and the Dart side in process, with no
// binary codec. No Dart code runs; a driver (the start, a test) plays the Dart side:
//  - callHost(channel, call, reply) sends a call into the handler the host set on that channel;
//    the handler answers through reply (a Reply keeps the answer, which may come later);
//  - setDartHandler(channel, handler) receives each invokeMethod the host makes on that channel and
//    answers it through the Result it gets (success / error / notImplemented). A channel with no
//    Dart handler answers notImplemented, as Flutter does.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> hostHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    void setHostHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(hostHandlers, channel, handler);
    }

    void sendToDart(String channel, MethodCall call, MethodChannel.Result callback) {
        deliver(dartHandlers.get(channel), call, callback == null ? new Reply() : callback);
    }

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(dartHandlers, channel, handler);
    }

    public void callHost(String channel, MethodCall call, MethodChannel.Result reply) {
        deliver(hostHandlers.get(channel), call, reply);
    }

    private static void put(Map<String, MethodChannel.MethodCallHandler> handlers, String channel,
                            MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result reply) {
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }

    /** A Result that keeps the answer it gets; toString() tells it as a run prints it. */
    public static final class Reply implements MethodChannel.Result {
        private volatile boolean done;
        private Object value;
        private String errorCode;
        private String errorMessage;
        private Object errorDetails;
        private boolean notImplemented;

        public boolean isDone() {
            return done;
        }

        public Object getValue() {
            return value;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean isNotImplemented() {
            return notImplemented;
        }

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }

        @Override
        public String toString() {
            if (!done) {
                return "(no reply)";
            }
            if (notImplemented) {
                return "notImplemented";
            }
            return errorCode != null ? "error " + errorCode + ": " + errorMessage + (errorDetails == null ? "" : " " + errorDetails)
                    : "success " + value;
        }
    }
}
