// Stand-in for the Flutter engine (not served). Its messenger routes a message sent on a named
// channel to the handler set for that channel. There is no Dart side and no codec: the message and
// the reply object are passed through as they are.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {
    private final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new HashMap<>();

    private final BinaryMessenger dartExecutor = new BinaryMessenger() {
        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            handlers.put(channel, handler);
        }

        @Override
        public void send(String channel, Object message, Object reply) {
            BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                throw new IllegalStateException("No handler is set for channel " + channel + ".");
            }
            handler.onMessage(message, reply);
        }
    };

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
