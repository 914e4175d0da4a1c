/*
 * Drives the cardash/bluetooth method channel of a resumed MainActivity under Robolectric and
 * checks each answer: Bluetooth state and bonded devices, the permission requests the activity
 * answers, one-shot location, the OBD connection and its retries, and GPS speed. Each test sends
 * calls through Reply and reads either a value or an error code. Shadow permissions, adapter and
 * location manager set up each case. OBD tests pair the shadow RFCOMM socket with the ObdAdapter
 * fake, and awaitObd polls getObdState against the wall clock until the connection reaches the
 * awaited state.
 */
package com.wasp.cardash_launcher;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import obdadapter.ObdAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLocationManager;

import unnamed.ObdConnection;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChannelTest {
    /**
     * A well-formed MAC address; it must match the address passed to connectObd so socket()
     * prepares that same device's socket.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The final error once every attempt has failed; tests compare it verbatim with the state's
     * error entry.
     */
    private static final String GIVE_UP = "Could not connect to the OBD-II adapter. Tap Retry.";
    /**
     * Kept as a field so the last test can pause, stop and destroy the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowApplication app;
    private BluetoothAdapter adapter;
    private ShadowLocationManager locations;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        app = shadowOf(activity.getApplication());
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        locations = shadowOf(activity.getSystemService(LocationManager.class));
    }

    /**
     * Sends a synchronous call on cardash/bluetooth; keysAndValues alternate key and value and
     * become the argument map.
     */
    private Reply call(String method, Object... keysAndValues) {
        return Reply.call(activity, "cardash/bluetooth", method, Reply.args(keysAndValues));
    }

    /**
     * Polls getObdState every 20 ms and returns the first state the predicate accepts; after 30 s
     * of wall-clock time it fails with a freshly read state. Each call starts its own 30 s window.
     */
    private Map awaitObd(Predicate<Map> until) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Map state = (Map) call("getObdState").value;
            if (until.test(state)) {
                return state;
            }
        }
        throw new AssertionError("OBD state never matched: " + call("getObdState").value);
    }

    /** The socket the connection will create; the device hands out one socket per test. */
    private ShadowBluetoothSocket socket() throws Exception {
        app.grantPermissions(BLUETOOTH_CONNECT);
        return shadowOf(adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(ObdConnection.SPP_UUID));
    }

    private ObdAdapter attachedAdapter() throws Exception {
        ShadowBluetoothSocket socket = socket();
        ObdAdapter obd = new ObdAdapter();
        // The fake reads the commands the connection writes and answers through the socket's input
        // feeder, so tests script replies by setting its fields.
        obd.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        return obd;
    }

    /**
     * Builds a GPS fix at the given latitude and longitude 13.4, stamped with wall-clock time;
     * with a null speed no speed is set, so the code must derive one from distance.
     */
    private static Location fix(double latitude, Float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setTime(System.currentTimeMillis());
        if (speed != null) {
            location.setSpeed(speed);
        }
        return location;
    }

    @Test
    public void bluetoothStateAndBondedDevices() {
        shadowOf(adapter).setEnabled(false);
        // available is true while enabled is false, so it reports that an adapter exists, not that
        // it is switched on.
        assertEquals(Map.of("available", true, "enabled", false), call("bluetoothState").value);

        // Without BLUETOOTH_CONNECT the listing fails with the error code bonded_devices rather
        // than an empty list.
        app.denyPermissions(BLUETOOTH_CONNECT);
        assertEquals("bonded_devices", call("listBondedDevices").code);
        app.grantPermissions(BLUETOOTH_CONNECT);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("OBDII");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Each bonded device becomes a map of its name and address.
        assertEquals(List.of(Map.of("name", "OBDII", "address", ADDRESS)), call("listBondedDevices").value);
    }

    @Test
    public void permissionRequestsAreAnsweredByMainActivity() {
        app.grantPermissions(BLUETOOTH_CONNECT);
        // The permission is already held, so the call answers true at once.
        assertEquals(true, call("ensureBluetoothPermission").value);

        // Sent without waiting, since this answer comes only once the permission result arrives;
        // the activity asks with request code 42.
        Reply location = Reply.send(activity, "cardash/bluetooth", "ensureLocationPermission", null);
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        app.denyPermissions(BLUETOOTH_CONNECT);
        // While the location request is pending, a second request is refused with permission_busy
        // rather than queued.
        assertEquals("permission_busy", call("ensureBluetoothPermission").code);
        // One denied and one granted result; a single grant is enough for the location request to
        // answer true.
        Reply.answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals(true, location.value);

        // A request older than 30 s no longer blocks a new one, which replaces it.
        Reply stale = Reply.send(activity, "cardash/bluetooth", "ensureBluetoothPermission", null);
        // Backdates the pending request by 31 s, past the 30 s limit, so the next request may
        // replace it.
        activity.bluetoothBridge.pendingRequestTime -= 31_000;
        Reply bluetooth = Reply.send(activity, "cardash/bluetooth", "ensureBluetoothPermission", null);
        assertEquals(41, shadowOf(activity).getLastRequestedPermission().requestCode);
        Reply.answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(false, bluetooth.value);
        // The replaced request is dropped unanswered, and the pending slot is empty once the new
        // one is answered.
        assertFalse(stale.answered);
        assertNull(activity.bluetoothBridge.pendingResult);
    }

    @Test
    public void getLocationAnswersTheNewestCachedFixOrAnError() {
        // Holding no location permission gives the error code permission.
        assertEquals("permission", call("getLocation").code);

        app.grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off there is nothing to ask, so the code is location.
        assertEquals("location", call("getLocation").code);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location older = fix(52.0, null);
        older.setTime(1_000);
        Location newer = new Location(LocationManager.NETWORK_PROVIDER);
        newer.setLatitude(48.1);
        newer.setLongitude(11.6);
        newer.setTime(2_000);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, older);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, newer);
        // The network fix has time 2000 against the GPS fix's 1000, so the newer one answers
        // though it came from the other provider.
        assertEquals(Map.of("latitude", 48.1, "longitude", 11.6), call("getLocation").value);
    }

    @Test
    public void getLocationWaitsForALiveFixOrTimesOut() {
        app.grantPermissions(ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // No last known fix exists yet, so the call waits for a live update.
        Reply live = Reply.send(activity, "cardash/bluetooth", "getLocation", null);
        locations.simulateLocation(fix(52.5, null));
        assertEquals(Map.of("latitude", 52.5, "longitude", 13.4), live.await().value);
        // The one-shot listener is removed once the fix answers.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // simulateLocation also stores the fix as the last known one, so it is cleared to make the
        // next call wait again.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Reply late = Reply.send(activity, "cardash/bluetooth", "getLocation", null);
        // After 14 s of main-looper time the call is still open; one more second brings the
        // timeout answer, so the limit lies above 14 s and at most 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(late.answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("timeout", late.code);
        // The timeout also removes the listener.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void connectObdPollsAndDecodesTheAdapterUntilDisconnected() throws Exception {
        ObdAdapter obd = attachedAdapter();
        // Scripted answers: 60 km/h, 50 % pedal, 5 g/s air flow and 20 °C ambient; the state
        // reports each as a double.
        obd.speedKmh = 60;
        obd.pedalPercent = 50.0;
        obd.mafGramsPerSecond = 5.0;
        obd.ambientCelsius = 20;

        assertEquals(true, call("connectObd", "address", ADDRESS).value);
        // Speed is the first value polled, so its presence shows a cycle has been decoded.
        Map state = awaitObd(s -> s.get("speedKmh") != null);
        assertEquals(true, state.get("connected"));
        assertEquals(false, state.get("connecting"));
        assertEquals(60.0, state.get("speedKmh"));
        // 50 % travels as the OBD-II byte 128 and decodes as A×100/255, about 50.2, so the
        // expected value is that decoding rather than 50.
        assertEquals(128 * 100.0 / 255, (double) state.get("throttle"), 1e-9);
        assertEquals(5.0, state.get("maf"));
        assertEquals(20.0, state.get("ambient"));
        // The five AT setup commands come first, then one cycle of speed 010D, pedal 0149, air
        // flow 0110 and ambient 0146, each a standard mode 01 PID.
        assertEquals(List.of("ATZ", "ATE0", "ATL0", "ATS0", "ATSP0", "010D", "0149", "0110", "0146"), obd.commands.subList(0, 9));

        // Without a pedal answer the throttle comes from 0111; the ambient is asked every 30th cycle.
        obd.pedalPercent = null;
        // Clearing the speed makes later states lack speedKmh, which is the cue that cycles with
        // the new script have run.
        obd.throttlePercent = 25.0;
        obd.speedKmh = null;
        state = awaitObd(s -> s.get("speedKmh") == null);
        // 25 % decodes through byte 64 as 64×100/255, about 25.1.
        assertEquals(64 * 100.0 / 255, (double) state.get("throttle"), 1e-9);
        assertTrue(obd.commands.contains("0111"));
        // Only one 0146 so far, so the ambient keeps its first reading of 20.
        assertEquals(1, Collections.frequency(obd.commands, "0146"));
        assertEquals(20.0, state.get("ambient"));

        // Read before disconnecting so the test can still wait on that reader thread afterwards.
        ObdConnection connection = activity.bluetoothBridge.obdConnection;
        Thread reader = connection.readerThread;
        assertEquals(true, call("disconnectObd").value);
        state = (Map) call("getObdState").value;
        assertEquals(false, state.get("connected"));
        // Disconnecting resets updatedAt to 0, the value a fresh state also shows.
        assertEquals(0L, state.get("updatedAt"));
        // The join waits at most 5 s; by then running must be false.
        reader.join(5_000);
        assertFalse(connection.running);
    }

    @Test
    public void connectObdRefusals() throws Exception {
        // A missing or blank address is answered bad_arguments even before BLUETOOTH_CONNECT is
        // granted.
        assertEquals("bad_arguments", call("connectObd").code);
        assertEquals("bad_arguments", call("connectObd", "address", " ").code);
        app.grantPermissions(BLUETOOTH_CONNECT);
        // With the permission held, a malformed address fails as obd_connect.
        assertEquals("obd_connect", call("connectObd", "address", "not an address").code);
        // Without Bluetooth support a well-formed address fails the same way.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("obd_connect", call("connectObd", "address", ADDRESS).code);
    }

    @Test
    public void silentAdapterFailsThenRetriesAfterOneAndTwoSecondsAndGivesUp() throws Exception {
        // The silent adapter never answers, so every connect attempt fails.
        attachedAdapter().silent = true;

        call("connectObd", "address", ADDRESS);
        // connecting turns true first, then the first failure names attempt 1 of 3.
        awaitObd(s -> Boolean.TRUE.equals(s.get("connecting")));
        awaitObd(s -> "OBD adapter did not respond (attempt 1/3).".equals(s.get("error")));
        // Retries wait 1 s and then 2 s, so the give-up comes at least 3 000 ms after the first
        // failure; 2 900 leaves 100 ms for that failure being noticed late.
        long firstFailure = System.currentTimeMillis();
        Map state = awaitObd(s -> GIVE_UP.equals(s.get("error")));
        // The first failure is seen up to one poll late.
        assertTrue(System.currentTimeMillis() - firstFailure >= 2_900);
        // retryExhausted marks that no further attempt follows; the state is then neither
        // connecting nor connected.
        assertEquals(true, state.get("retryExhausted"));
        assertEquals(false, state.get("connecting"));
        assertEquals(false, state.get("connected"));
    }

    @Test
    public void blockedConnectIsCutAfterTwelveSeconds() throws Exception {
        // blockConnect makes the socket's connect hang, so the attempt can end only by the
        // connection's own time limit.
        socket().blockConnect();

        long start = System.currentTimeMillis();
        call("connectObd", "address", ADDRESS);
        awaitObd(s -> "OBD adapter did not respond (attempt 1/3).".equals(s.get("error")));
        // The first failure shows no sooner than 12 000 ms after the call.
        assertTrue(System.currentTimeMillis() - start >= 12_000);
        // If each retry also blocks for 12 s, the give-up comes about 1 + 12 + 2 + 12 = 27 s after
        // the first failure, inside awaitObd's fresh 30 s window.
        assertEquals(true, awaitObd(s -> GIVE_UP.equals(s.get("error"))).get("retryExhausted"));
    }

    @Test
    public void openBluetoothSettingsStartsTheSettingsScreen() {
        assertEquals(true, call("openBluetoothSettings").value);
        // The call answers true and starts the system Bluetooth settings screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsSpeedRules() throws Exception {
        // Without fine location startGpsSpeed answers false, and with it but GPS disabled it still
        // does.
        assertEquals(false, call("startGpsSpeed").value);
        app.grantPermissions(ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, call("startGpsSpeed").value);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, call("startGpsSpeed").value);
        // Updates are running but no fix has come yet.
        assertEquals(false, ((Map) call("getGpsSpeed").value).get("hasFix"));

        // 10 m/s is reported as 10 × 3.6 = 36 km/h, while 0.5 m/s, that is 1.8 km/h, is reported
        // as 0.
        assertEquals(36.0, gpsSpeedAfter(fix(52.0, 10f), 0), 1e-4);
        assertEquals(0.0, gpsSpeedAfter(fix(52.0, 0.5f), 0), 0);
        // Without a speed of its own: 20 m over a second and a little more is about 72 km/h, 1 m
        // is standing still, and fixes under 0.2 s apart count as 0.
        double fast = gpsSpeedAfter(fix(52.00018, null), 1_000);
        assertTrue(fast > 10 && fast < 72.5);
        assertEquals(0.0, gpsSpeedAfter(fix(52.000189, null), 300), 0);
        assertEquals(0.0, gpsSpeedAfter(fix(52.0003, null), 0), 0);

        app.denyPermissions(ACCESS_FINE_LOCATION);
        // Without the permission the reading is hidden: no fix, a null speed and updatedAt 0.
        Map hidden = (Map) call("getGpsSpeed").value;
        assertEquals(false, hidden.get("hasFix"));
        assertNull(hidden.get("speedKmh"));
        assertEquals(0L, hidden.get("updatedAt"));
        app.grantPermissions(ACCESS_FINE_LOCATION);
        // Stopping answers true, clears the reading and removes the location listener.
        assertEquals(true, call("stopGpsSpeed").value);
        Map stopped = (Map) call("getGpsSpeed").value;
        assertEquals(false, stopped.get("hasFix"));
        assertEquals(0L, stopped.get("updatedAt"));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /**
     * Feeds one fix after sleeping sleepMs of wall-clock time and returns the speed getGpsSpeed
     * then reports, failing if it shows no fix.
     */
    private double gpsSpeedAfter(Location location, long sleepMs) throws InterruptedException {
        Thread.sleep(sleepMs);
        // The updates were asked for at most every 500 ms of the fixes' elapsed realtime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stamped from the looper clock after idling, so its elapsed realtime is at least 1 s
        // after the previous fix's.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        // Runs the delivered update on the main looper before the speed is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map speed = (Map) call("getGpsSpeed").value;
        assertEquals(true, speed.get("hasFix"));
        return (double) speed.get("speedKmh");
    }

    @Test
    public void unknownMethodAndADisposedBridge() throws Exception {
        // An unknown method name is reported as not implemented rather than as an error.
        assertTrue(call("nosuch").notImplemented);
        app.grantPermissions(ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With the network provider off and no fix yet, this request stays open across the
        // destroy.
        Reply late = Reply.send(activity, "cardash/bluetooth", "getLocation", null);

        controller.pause().stop().destroy();
        // After destroy the bridge answers with the error code disposed.
        assertEquals("disposed", call("bluetoothState").code);
        locations.simulateLocation(fix(52.5, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the background executor has run a no-op task, so work queued before it is
        // done, then idles the looper for anything posted back.
        activity.bluetoothBridge.backgroundExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Even with the fix delivered and pending work drained, the request opened before destroy
        // is never answered.
        assertFalse(late.answered);
    }
}
