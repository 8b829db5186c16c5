// Stand-in for the Flutter host (no registry serves Flutter): the engine's messenger, carrying
// method calls as objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Java side: sets (or clears with null) the handler for calls the Dart side makes on the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Java side: delivers a call to the Dart side's receiver of the channel. */
    void send(String channel, MethodCall call);
}
