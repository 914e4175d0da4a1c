package com.wasp.cardash_launcher;

import android.content.pm.PackageManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import unnamed.BluetoothGpsBridge;
import unnamed.BridgeChannel;
import unnamed.LauncherMethodHandler;
import unnamed.MethodResultCallback;

/**
 * The launcher's only screen. It registers the native method channels that the Flutter UI calls
 * and hands permission results back to the handler that asked for them.
 */
public class MainActivity extends FlutterActivity {
    public LauncherMethodHandler launcherHandler;
    public BluetoothGpsBridge bluetoothBridge;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        launcherHandler = new LauncherMethodHandler(this);
        new BridgeChannel(flutterEngine.getDartExecutor(), "cardash/launcher").setMethodCallHandler(launcherHandler);
        bluetoothBridge = new BluetoothGpsBridge(this);
        bluetoothBridge.channel = new BridgeChannel(flutterEngine.getDartExecutor(), "cardash/bluetooth");
        bluetoothBridge.channel.setMethodCallHandler(bluetoothBridge);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MethodResultCallback pending = bluetoothBridge.pendingResult;
        if ((requestCode == 41 || requestCode == 42) && pending != null) {
            boolean granted = false;
            for (int grantResult : grantResults) {
                granted |= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            bluetoothBridge.pendingResult = null;
            bluetoothBridge.pendingRequestCode = 0;
            bluetoothBridge.pendingRequestTime = 0L;
            pending.success(granted);
        }
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        launcherHandler.disposed = true;
        bluetoothBridge.disposed = true;
        super.cleanUpFlutterEngine(flutterEngine);
    }
}
