package unnamed;

import android.bluetooth.BluetoothAdapter;

import kotlin.jvm.functions.Function0;

/**
 * Kind 3 connects to the OBD-II adapter at the address: it replaces any earlier connection and
 * starts the new one's connect and poll loop on a thread of its own.
 */
public final class CapturedTask implements Function0<Object> {
    public final int kind;
    public final BluetoothGpsBridge bridge;
    public final String address;

    public CapturedTask(int kind, BluetoothGpsBridge bridge, String address) {
        this.kind = kind;
        this.bridge = bridge;
        this.address = address;
    }

    @Override
    public final Object invoke() {
        BluetoothAdapter adapter = bridge.getAdapter();
        if (adapter == null) {
            Errors.fail("Bluetooth is not available on this device.");
        }
        // Throws IllegalArgumentException for a malformed address.
        ObdConnection connection = new ObdConnection(adapter, adapter.getRemoteDevice(address));
        ObdConnection previous = bridge.obdConnection;
        if (previous != null) {
            previous.stop();
        }
        bridge.obdConnection = connection;
        Thread thread = new Thread(new ObdConnectRunnable(connection, 0), "obd-reader");
        thread.setDaemon(true);
        connection.readerThread = thread;
        thread.start();
        return Boolean.TRUE;
    }
}
