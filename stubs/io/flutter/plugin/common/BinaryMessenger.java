// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger. Flutter is a host program that
// can't run here, so there is no Dart side: channels register their handlers on the messenger, and
// a caller standing in for Dart delivers a method call to a channel by name.
package io.flutter.plugin.common;

/**
 * Flutter's has neither; it exchanges ByteBuffers via send and setMessageHandler.
 */
public interface BinaryMessenger {

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call as the Dart side would; false when no handler is registered on the channel. */
    boolean deliver(String channel, MethodCall call, MethodChannel.Result result);
}
