// Stand-in for the Flutter engine's messenger interface (not served); see FlutterEngine.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    void send(String channel, Object message, Object reply);

    interface BinaryMessageHandler {
        void onMessage(Object message, Object reply);
    }
}
