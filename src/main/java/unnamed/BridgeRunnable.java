package unnamed;

import android.location.LocationListener;
import android.location.LocationManager;

import kotlin.jvm.functions.Function0;

/**
 * Kind 1 is (task, bridge, result, onError): it runs a Bluetooth task on the calling thread and
 * posts its value, or its error, to the main thread. Kind 2 is (satisfied, manager,
 * listenerHolder, result): the getLocation timeout, which answers "timeout" unless a fix came
 * first.
 */
public final class BridgeRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public BridgeRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            BluetoothGpsBridge bridge = (BluetoothGpsBridge) second;
            Runnable reply;
            try {
                reply = new UpdateRunnable(bridge, (MethodResultCallback) third, ((Function0) first).invoke());
            } catch (Throwable error) {
                reply = new UpdateRunnable(bridge, fourth, error, 3);
            }
            bridge.mainHandler.post(reply);
            return;
        }
        BooleanFlag satisfied = (BooleanFlag) first;
        if (satisfied.value) {
            return;
        }
        satisfied.value = true;
        try {
            ((LocationManager) second).removeUpdates((LocationListener) ((ValueHolder) third).value);
        } catch (Throwable ignored) {
        }
        ((MethodResultCallback) fourth).error("timeout", "No location fix arrived in time.", null);
    }
}
