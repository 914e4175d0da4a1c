/*
 * Runs on the background executor after SingleFixListener gets a fix. It then posts the reply to
 * the bridge's main handler, so the result callback is answered on the main thread. The two
 * doubles are boxed into a two-entry map, for example {latitude: 52.5, longitude: 13.4}.
 */
package unnamed;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Answers a location request with its latitude and longitude on the main thread.
 */
public final class LocationReplyTask implements Runnable {
    public final BluetoothGpsBridge bridge;
    public final double latitude;
    public final double longitude;
    public final MethodResultCallback result;

    public LocationReplyTask(BluetoothGpsBridge bridge, double latitude, double longitude, MethodResultCallback result) {
        this.bridge = bridge;
        this.latitude = latitude;
        this.longitude = longitude;
        this.result = result;
    }

    @Override
    public final void run() {
        bridge.mainHandler.post(new UpdateRunnable(bridge, result,
                MapsKt.mapOf(new Pair("latitude", latitude), new Pair("longitude", longitude))));
    }
}
