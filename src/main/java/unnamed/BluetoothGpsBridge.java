/*
 * Dispatches platform method calls by name to Bluetooth, OBD, permission and location handlers,
 * answering each through its result callback. Bluetooth work goes through runBluetoothTask onto a
 * single-thread executor, so those tasks run one at a time in submission order, while location
 * listeners are registered on the main looper. A permission request keeps one pending callback
 * with its start time, and GPS speed tracking keeps the last fix, its time and the derived speed
 * in fields that stopGpsUpdates resets together. Fields written and read on different threads are
 * volatile so writes are visible to readers.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.wasp.cardash_launcher.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class BluetoothGpsBridge implements MethodCallHandler {
  public static final int PERMISSION_REQUEST_CODE = 41;
  public static final int LOCATION_PERMISSION_REQUEST_CODE = 42;
  /**
   * Passed as the minimum distance to requestLocationUpdates, so GPS updates are not held back by
   * distance moved.
   */
  private static final int MIN_GPS_METERS = 0;
  /**
   * startGpsSpeed seeds the speed from a cached GPS fix only if that fix is younger than this many
   * milliseconds.
   */
  private static final int GPS_TIME_WINDOW_MILLIS = 5000;
  /**
   * Used as a floor: any computed speed below 2 km/h is reported as 0.
   */
  private static final double MIN_GPS_DELTA_KPH = 2.0;
  /**
   * The distance-over-time fallback only trusts intervals between these two bounds, in seconds;
   * outside them the speed is 0.
   */
  private static final double MIN_GPS_SAMPLE_SECONDS = 0.2;
  private static final double MAX_GPS_SAMPLE_SECONDS = 5.0;
  /**
   * A pending permission request older than this is treated as abandoned and replaced by a new
   * one.
   */
  private static final long PERMISSION_REQUEST_TIMEOUT = 30_000L;

  public final Activity activity;
  public final Handler mainHandler;
  public final ExecutorService bluetoothExecutor;
  public final ExecutorService backgroundExecutor;

  public BridgeChannel channel;
  /**
   * Current OBD link, read by getObdState and swapped out by disconnectObd without locking.
   */
  public volatile ObdConnection obdConnection;
  /**
   * Callback for the one permission request in flight, with its request code and start time; at
   * most one is held at a time.
   */
  public MethodResultCallback pendingResult;
  public int pendingRequestCode;
  public long pendingRequestTime;

  public LocationManager locationManager;
  public GpsSpeedListener gpsListener;
  /**
   * Null until a fix has been processed, and reset to null by stopGpsUpdates.
   */
  public volatile Double gpsSpeedKmh;
  public Location lastLocation;
  public long lastLocationTime;
  public volatile long gpsSpeedTime;
  public volatile boolean hasGpsFix;
  /**
   * Once true, runBluetoothTask refuses new work and answers with a "disposed" error.
   */
  public volatile boolean disposed;

  public BluetoothGpsBridge(MainActivity activity) {
    this.activity = activity;
    this.mainHandler = new Handler(Looper.getMainLooper());
    // Bluetooth tasks get their own single worker, separate from backgroundExecutor, so a slow
    // Bluetooth call does not delay location replies.
    this.bluetoothExecutor = Executors.newSingleThreadExecutor(new WorkerThreadFactory(1));
    this.backgroundExecutor = Executors.newSingleThreadExecutor();
  }

  /**
   * Returns null both when the Bluetooth service is absent and when looking it up throws.
   */
  public final BluetoothAdapter getAdapter() {
    try {
      BluetoothManager manager = activity.getSystemService(BluetoothManager.class);
      return manager != null ? manager.getAdapter() : null;
    } catch (Throwable ignored) {
      return null;
    }
  }

  // requestCode 1 asks for Bluetooth, any other value for location
  public final void requestPermission(int requestCode, MethodResultCallback result) {
    boolean granted = requestCode == 1
      ? hasBluetoothConnectPermission()
      : hasLocationPermission();
    if (granted) {
      result.success(true);
      return;
    }
    // Example: a request at time t followed by another at t+10 s gets permission_busy; one at t+31
    // s drops the old callback and takes its place.
    if (pendingResult != null) {
      if (System.currentTimeMillis() - pendingRequestTime < PERMISSION_REQUEST_TIMEOUT) {
        result.error("permission_busy", "Another permission request is in progress.", null);
        return;
      }
      pendingResult = null;
      pendingRequestCode = 0;
      pendingRequestTime = 0L;
    }
    pendingResult = result;
    pendingRequestCode = requestCode;
    pendingRequestTime = System.currentTimeMillis();
    String[] permissions = requestCode == 1
      ? new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}
      : new String[]{
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION
      };
    int codeValue = requestCode == 1
      ? PERMISSION_REQUEST_CODE
      : LOCATION_PERMISSION_REQUEST_CODE;
    try {
      // If the system request cannot be launched, the pending state is cleared and the caller gets
      // false instead of an error.
      activity.requestPermissions(permissions, codeValue);
    } catch (Throwable error) {
      pendingResult = null;
      pendingRequestCode = 0;
      result.success(false);
    }
  }

  /**
   * Below Android 12 there is no runtime Bluetooth connect permission, so it counts as granted.
   */
  public final boolean hasBluetoothConnectPermission() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
      activity.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) ==
      PackageManager.PERMISSION_GRANTED;
  }

  public final boolean hasLocationPermission() {
    boolean fine = activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
      PackageManager.PERMISSION_GRANTED;
    boolean coarse = activity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
      PackageManager.PERMISSION_GRANTED;
    // Either fine or coarse location is enough for this check, while the GPS speed paths require
    // fine location.
    return fine || coarse;
  }

  /**
   * Runs task on the Bluetooth worker through BridgeRunnable together with the success handler; a
   * shut-down executor rejects the submission and the caller gets "unavailable".
   */
  public final void runBluetoothTask(MethodResultCallback result, Function0 task, Function1 success) {
    if (disposed) {
      result.error("disposed", "The Bluetooth bridge is closed.", null);
      return;
    }
    try {
      bluetoothExecutor.execute(new BridgeRunnable(task, this, result, success, 1));
    } catch (RejectedExecutionException ignored) {
      result.error("unavailable", "Bluetooth is shutting down.", null);
    }
  }

  /**
   * Copies both fields into locals so removal uses a consistent pair, then clears every GPS field
   * so getGpsSpeed reports no fix.
   */
  public final void stopGpsUpdates() {
    LocationManager localManager = locationManager;
    GpsSpeedListener listener = gpsListener;
    if (localManager != null && listener != null) {
      try {
        localManager.removeUpdates(listener);
      } catch (Throwable ignored) {
      }
    }
    locationManager = null;
    gpsListener = null;
    lastLocation = null;
    lastLocationTime = 0L;
    hasGpsFix = false;
    gpsSpeedKmh = null;
    gpsSpeedTime = 0L;
  }

  /**
   * Fixes are ignored without fine location permission. Speed comes from the fix itself when it
   * carries one, converted from m/s to km/h (10 m/s gives 36 km/h); otherwise it is derived from
   * the previous fix.
   */
  public final void updateGpsSpeed(Location location) {
    if (activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) !=
        PackageManager.PERMISSION_GRANTED) {
      return;
    }
    long now = System.currentTimeMillis();
    Location previousLocation = lastLocation;
    long previousTime = lastLocationTime;
    double speed;
    if (location.hasSpeed()) {
      speed = location.getSpeed() * 3.6;
    } else if (previousLocation != null && previousTime > 0) {
      // Uses wall-clock receipt times, not fix timestamps: fixes received 1000 ms apart give 1.0
      // s.
      double seconds = (now - previousTime) / 1000d;
      if (seconds < MIN_GPS_SAMPLE_SECONDS || seconds > MAX_GPS_SAMPLE_SECONDS) {
        speed = 0d;
      } else {
        double distance = previousLocation.distanceTo(location);
        // Moves under 2 m count as standing still; 5 m over 1.0 s gives 5 × 3.6 = 18 km/h.
        speed = distance < 2.0 ? 0d : (distance / seconds) * 3.6;
      }
    } else {
      speed = 0d;
    }
    // Applies the 2 km/h floor and turns NaN or infinite results into 0, so 1.5 km/h is reported
    // as 0.
    speed = !Double.isFinite(speed) || speed < MIN_GPS_DELTA_KPH ? 0d : speed;
    lastLocation = location;
    lastLocationTime = now;
    gpsSpeedKmh = speed;
    gpsSpeedTime = now;
    hasGpsFix = true;
  }

  @Override
  public final void handleMethodCall(MethodCallData call, MethodResultCallback result) {
    switch (call.method) {
      case "bluetoothState":
        // Each Bluetooth query passes a selector to BluetoothQuery and a matching one to
        // ResultSink, which receives the task's value.
        runBluetoothTask(
          result,
          new BluetoothQuery(this, 0),
          new ResultSink(1, result)
        );
        return;
      case "listBondedDevices":
        runBluetoothTask(
          result,
          new BluetoothQuery(this, 1),
          new ResultSink(2, result)
        );
        return;
      case "ensureBluetoothPermission":
        requestPermission(1, result);
        return;
      case "ensureLocationPermission":
        requestPermission(2, result);
        return;
      // Answers with the newest cached fix from the enabled providers if one exists; otherwise
      // listens to every enabled provider for a fresh fix with a 15 s timeout.
      case "getLocation": {
        if (!hasLocationPermission()) {
          result.error("permission", "Location permission is required.", null);
          return;
        }
        LocationManager manager = null;
        try {
          manager = activity.getSystemService(LocationManager.class);
        } catch (Throwable ignored) {
        }
        if (manager == null) {
          result.error("unavailable", "Location is not available on this device.", null);
          return;
        }
        List<String> providers = new ArrayList<>();
        // Only enabled providers are kept, and a provider whose check throws counts as disabled.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
          boolean enabled = false;
          try {
            enabled = manager.isProviderEnabled(provider);
          } catch (Throwable ignored) {
          }
          if (enabled) {
            providers.add(provider);
          }
        }
        List<Location> cachedLocations = new ArrayList<>();
        for (String provider : providers) {
          Location location = null;
          try {
            location = manager.getLastKnownLocation(provider);
          } catch (Throwable ignored) {
          }
          if (location != null) {
            cachedLocations.add(location);
          }
        }
        Location cached = null;
        for (Location candidate : cachedLocations) {
          // Strict comparison keeps the earlier candidate on equal times, so GPS wins ties because
          // it is checked first.
          if (cached == null || cached.getTime() < candidate.getTime()) {
            cached = candidate;
          }
        }
        if (cached != null) {
          double latitude = cached.getLatitude();
          double longitude = cached.getLongitude();
          backgroundExecutor.execute(new LocationReplyTask(this, latitude, longitude, result));
          return;
        }
        // Checked only after the cache, so a cached fix is still returned when no provider is
        // enabled.
        if (providers.isEmpty()) {
          result.error("location", "No location provider is enabled.", null);
          return;
        }
        BooleanFlag satisfied = new BooleanFlag();
        // The timeout task needs the listener and the listener needs the timeout, so the holder is
        // handed to the timeout first and filled in afterwards.
        ValueHolder listenerHolder = new ValueHolder();
        BridgeRunnable timeout = new BridgeRunnable(
          satisfied,
          manager,
          listenerHolder,
          result,
          2
        );
        listenerHolder.value = new SingleFixListener(satisfied, this, timeout, manager, result);
        try {
          for (String provider : providers) {
            manager.requestLocationUpdates(
              provider,
              0,
              0f,
              (LocationListener) listenerHolder.value,
              Looper.getMainLooper()
            );
          }
          // The timeout is posted only after every provider registration succeeded; on failure
          // none is posted.
          mainHandler.postDelayed(timeout, 15000L);
        } catch (Throwable error) {
          // Sets the shared flag that the listener and timeout task also receive before reporting
          // the failure.
          satisfied.value = true;
          String message = error.getMessage();
          result.error("location", message != null ? message : "Could not start location updates.", null);
        }
        return;
      }
      case "connectObd":
        String address = (String) call.argument("address");
        // A missing or whitespace-only address is rejected before any Bluetooth work is queued.
        if (address == null || StringsKt.isBlank(address)) {
          result.error("bad_arguments", "A Bluetooth address is required.", null);
          return;
        }
        runBluetoothTask(
          result,
          new CapturedTask(3, this, address),
          new ResultSink(0, result)
        );
        return;
      case "openBluetoothSettings":
        boolean opened;
        try {
          // Launch failure is reported as false rather than as an error.
          activity.startActivity(
            new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          );
          opened = true;
        } catch (Throwable ignored) {
          opened = false;
        }
        result.success(opened);
        return;
      case "getObdState":
        // Some field names differ from the keys: "connected" reads `polling` and "error" reads
        // `lastError`.
        ObdConnection connection = obdConnection;
        if (connection != null) {
          result.success(
            MapsKt.mapOf(new Pair[]{
              new Pair("connected", connection.polling),
              new Pair("connecting", connection.connecting),
              new Pair("speedKmh", connection.speedKmh),
              new Pair("throttle", connection.throttlePosition),
              new Pair("maf", connection.massAirFlow),
              new Pair("ambient", connection.ambientTemp),
              new Pair("error", connection.lastError),
              new Pair("updatedAt", connection.lastUpdateTime),
              new Pair("retryExhausted", connection.retryExhausted)
            })
          );
        } else {
          // With no connection the same keys are returned with empty defaults, so callers always
          // see one map shape.
          result.success(
            MapsKt.mapOf(new Pair[]{
              new Pair("connected", false),
              new Pair("connecting", false),
              new Pair("speedKmh", null),
              new Pair("throttle", null),
              new Pair("maf", null),
              new Pair("ambient", null),
              new Pair("error", null),
              new Pair("updatedAt", 0L),
              new Pair("retryExhausted", false)
            })
          );
        }
        return;
      case "disconnectObd":
        ObdConnection disconnected = obdConnection;
        // The field is cleared before teardown is queued, so getObdState reports disconnected
        // right away.
        obdConnection = null;
        if (disconnected != null) {
          try {
            // Teardown runs on the Bluetooth worker after any queued Bluetooth tasks; if the
            // worker is shut down it is skipped and true is still returned.
            bluetoothExecutor.execute(new ObdConnectRunnable(disconnected, 2));
          } catch (RejectedExecutionException ignored) {
          }
        }
        result.success(true);
        return;
      case "startGpsSpeed":
        boolean started = false;
        if (activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
          // Every failure path stops tracking, so a failed start never leaves an old listener
          // running.
          stopGpsUpdates();
        } else {
          LocationManager localManager = null;
          try {
            localManager = activity.getSystemService(LocationManager.class);
          } catch (Throwable ignored) {
          }
          if (localManager == null) {
            stopGpsUpdates();
          } else {
            boolean enabled = false;
            try {
              enabled = localManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Throwable ignored) {
            }
            if (!enabled) {
              stopGpsUpdates();
            } else {
              // Clears any earlier listener and state before registering a new one.
              stopGpsUpdates();
              locationManager = localManager;
              gpsListener = new GpsSpeedListener(this);
              try {
                // Requests GPS updates every 500 ms with no distance filter, delivered on the main
                // looper.
                localManager.requestLocationUpdates(
                  LocationManager.GPS_PROVIDER,
                  500L,
                  MIN_GPS_METERS,
                  gpsListener,
                  Looper.getMainLooper()
                );
                Location cachedLocation = null;
                try {
                  cachedLocation = localManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Throwable ignored) {
                }
                // Seeds the speed from a recent cached fix; since the state was just reset, only a
                // speed carried by the fix itself counts, otherwise 0.
                if (cachedLocation != null &&
                    System.currentTimeMillis() - cachedLocation.getTime() < GPS_TIME_WINDOW_MILLIS) {
                  updateGpsSpeed(cachedLocation);
                }
                started = true;
              } catch (Throwable error) {
                // A registration failure rolls back the fields set just above.
                stopGpsUpdates();
              }
            }
          }
        }
        result.success(started);
        return;
      case "stopGpsSpeed":
        stopGpsUpdates();
        result.success(true);
        return;
      case "getGpsSpeed":
        boolean hasPermission = activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
          PackageManager.PERMISSION_GRANTED;
        // Permission is checked on each read, so a revoked permission hides a stale fix and speed.
        boolean hasFix = hasPermission && hasGpsFix;
        result.success(
          MapsKt.mapOf(new Pair[]{
            new Pair("hasPermission", hasPermission),
            new Pair("hasFix", hasFix),
            new Pair("speedKmh", hasFix ? gpsSpeedKmh : null),
            new Pair("updatedAt", hasPermission ? gpsSpeedTime : 0L)
          })
        );
        return;
      default:
        result.notImplemented();
    }
  }
}
