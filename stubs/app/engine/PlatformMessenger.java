// Stand-in for the Flutter engine's messenger (no registry serves Flutter). It carries method
// calls both ways between the Java side and whatever plays the Dart side (a test or the launcher):
// call() hands a call to the handler the Java side set on the channel, and invokeMethod on a
// channel reaches the receiver the Dart side set with receive().
package app.engine;

import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class PlatformMessenger implements BinaryMessenger {
    public final HashMap<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final HashMap<String, MethodChannel.MethodCallHandler> receivers = new HashMap<>();

    @Override
    public final void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public final void send(String channel, MethodCall call) {
        // As in Flutter, a call on a channel nobody listens to is dropped.
        MethodChannel.MethodCallHandler receiver = receivers.get(channel);
        if (receiver != null) {
            receiver.onMethodCall(call, new Reply());
        }
    }

    /**
     * Dart side: calls method on channel. The reply is filled when the handler answers, which may
     * be later (a handler answering from another thread posts the answer to the main looper). As in
     * Flutter, no handler means not-implemented and a RuntimeException of the handler an error.
     */
    public final Reply call(String channel, String method, Object arguments) {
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

    /** Dart side: sets the receiver of the calls the Java side invokes on channel. */
    public final void receive(String channel, MethodChannel.MethodCallHandler receiver) {
        receivers.put(channel, receiver);
    }

    /** One answer: done once it came; then value, or errorCode/errorMessage/errorDetails, or notImplemented. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        public boolean notImplemented;

        /**
         * A second answer overwrites the first here; Flutter throws IllegalStateException once a
         * reply was submitted.
         */
        @Override
        public final void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public final void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            done = true;
        }

        @Override
        public final void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }
}
