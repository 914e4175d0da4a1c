package unnamed;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * A named method channel on the engine's messenger. The message is the MethodCallData and the
 * reply is the MethodResultCallback that answers it.
 */
public final class BridgeChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public BridgeChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public final void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, (message, reply) ->
                handler.handleMethodCall((MethodCallData) message, (MethodResultCallback) reply));
    }
}
