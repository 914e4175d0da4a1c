/*
 * The timeout runnable checks the same shared flag, so only the first of a fix or the timeout
 * answers the call. On a fix, the listener stops its updates, cancels the timeout posted on the
 * main handler, and passes the coordinates to LocationReplyTask on the background executor.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Answers getLocation with the first live fix, once: it removes its own updates and the pending
 * timeout, then replies from the background executor.
 */
public final class SingleFixListener implements LocationListener {
    public final BooleanFlag satisfied;
    public final BluetoothGpsBridge bridge;
    public final Runnable timeout;
    public final LocationManager manager;
    public final MethodResultCallback result;

    public SingleFixListener(BooleanFlag satisfied, BluetoothGpsBridge bridge, Runnable timeout,
            LocationManager manager, MethodResultCallback result) {
        this.satisfied = satisfied;
        this.bridge = bridge;
        this.timeout = timeout;
        this.manager = manager;
        this.result = result;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Later fixes, and any fix that arrives after the timeout has answered, stop here.
        if (satisfied.value) {
            return;
        }
        satisfied.value = true;
        try {
            // Failures while removing updates are swallowed, so the answer still goes out.
            manager.removeUpdates(this);
        } catch (Throwable ignored) {
        }
        // Removing the timeout stops it from firing later; even if it ran, its own flag check
        // would stop it.
        bridge.mainHandler.removeCallbacks(timeout);
        bridge.backgroundExecutor.execute(
                new LocationReplyTask(bridge, location.getLatitude(), location.getLongitude(), result));
    }
}
