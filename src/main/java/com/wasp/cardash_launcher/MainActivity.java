/*
 * Registers three method channels on the engine's messenger, each answered by a handler kept in a
 * field, and then feeds those handlers from activity callbacks. The fields stay null until
 * configureFlutterEngine runs, and onStart and onRequestPermissionsResult read them. onStart
 * creates the playback handler's player once and runs the commands queued before the player
 * existed. The permission callback answers whichever waiting Bluetooth or playback call matches
 * the request code.
 */
package com.wasp.cardash_launcher;

import android.content.pm.PackageManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import unnamed.BluetoothGpsBridge;
import unnamed.BridgeChannel;
import unnamed.LauncherMethodHandler;
import unnamed.MediaPlayer;
import unnamed.MethodResultCallback;
import unnamed.PlaybackChannelHandler;
import unnamed.PlayerCommand;

import java.util.ArrayDeque;

/**
 * The launcher's only screen. It registers the native method channels that the Flutter UI calls
 * and hands permission results back to the handler that asked for them.
 */
public class MainActivity extends FlutterActivity {
    public LauncherMethodHandler launcherHandler;
    public BluetoothGpsBridge bluetoothBridge;
    public PlaybackChannelHandler playbackHandler;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        launcherHandler = new LauncherMethodHandler(this);
        new BridgeChannel(flutterEngine.getDartExecutor(), "cardash/launcher").setMethodCallHandler(launcherHandler);
        bluetoothBridge = new BluetoothGpsBridge(this);
        // Only the Bluetooth bridge keeps its channel, in its own field; the launcher and playback
        // channels are not kept after their handlers are set.
        bluetoothBridge.channel = new BridgeChannel(flutterEngine.getDartExecutor(), "cardash/bluetooth");
        bluetoothBridge.channel.setMethodCallHandler(bluetoothBridge);
        playbackHandler = new PlaybackChannelHandler(this);
        new BridgeChannel(flutterEngine.getDartExecutor(), "cardash/playback").setMethodCallHandler(playbackHandler);
    }

    /** Gives the playback handler its player and runs the commands that waited for it, in order. */
    @Override
    protected void onStart() {
        super.onStart();
        // The null check means the player is made once per handler, so a later onStart, after
        // returning from the background, neither replaces it nor drains again.
        if (playbackHandler.current == null) {
            MediaPlayer player = new MediaPlayer();
            playbackHandler.current = player;
            // The cast requires pending to be an ArrayDeque; any other type throws
            // ClassCastException here.
            ArrayDeque<PlayerCommand> pending = (ArrayDeque<PlayerCommand>) playbackHandler.pending;
            // Commands run first in, first out: a SeekToIndexCommand queued before a SeekCommand
            // jumps to the item first and then seeks within it.
            while (!pending.isEmpty()) {
                pending.pollFirst().execute(player);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MethodResultCallback pending = bluetoothBridge.pendingResult;
        // Either Bluetooth request code is answered, but only while a call is waiting for it.
        if ((requestCode == BluetoothGpsBridge.PERMISSION_REQUEST_CODE
                || requestCode == BluetoothGpsBridge.LOCATION_PERMISSION_REQUEST_CODE) && pending != null) {
            boolean granted = false;
            // Granted is true if any single entry is granted, so {denied, granted} gives true, and
            // an empty array (a cancelled request) gives false.
            for (int grantResult : grantResults) {
                granted |= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            // The pending state is cleared before answering, so a repeated callback finds no
            // pending call and the call is answered only once.
            bluetoothBridge.pendingResult = null;
            bluetoothBridge.pendingRequestCode = 0;
            bluetoothBridge.pendingRequestTime = 0L;
            pending.success(granted);
        }
        MethodResultCallback notificationRequest = (MethodResultCallback) playbackHandler.callback;
        // The answer comes from a fresh permission check, not from grantResults, and the callback
        // is cleared first so it is answered only once.
        if (requestCode == 4712 && notificationRequest != null) {
            playbackHandler.callback = null;
            notificationRequest.success(playbackHandler.isNotificationPermissionGranted());
        }
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        // The flags are set before the superclass tears the engine down; the playback handler gets
        // no such flag here.
        launcherHandler.disposed = true;
        bluetoothBridge.disposed = true;
        super.cleanUpFlutterEngine(flutterEngine);
    }
}
