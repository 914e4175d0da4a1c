/*
 * Forwards every location update unchanged to the bridge's updateGpsSpeed, on whichever thread the
 * location manager delivers it.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;

public final class GpsSpeedListener implements LocationListener {
    public final BluetoothGpsBridge bridge;

    public GpsSpeedListener(BluetoothGpsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onLocationChanged(Location location) {
        bridge.updateGpsSpeed(location);
    }
}
