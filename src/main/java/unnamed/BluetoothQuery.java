package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 reports whether the adapter is available and enabled. Kind 1 lists the bonded devices as
 * name and address maps; without the Bluetooth permission it throws, and without an adapter the
 * list is empty.
 */
public final class BluetoothQuery implements Function0<Object> {
    public final BluetoothGpsBridge bridge;
    public final int kind;

    public BluetoothQuery(BluetoothGpsBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        BluetoothAdapter adapter = bridge.getAdapter();
        if (kind == 0) {
            return MapsKt.mapOf(new Pair("available", adapter != null),
                    new Pair("enabled", adapter != null && adapter.isEnabled()));
        }
        if (!bridge.hasBluetoothConnectPermission()) {
            throw new SecurityException("Bluetooth permission is required.");
        }
        List<Object> devices = new ArrayList<>();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(MapsKt.mapOf(new Pair("name", device.getName()),
                        new Pair("address", device.getAddress())));
            }
        }
        return devices;
    }
}
