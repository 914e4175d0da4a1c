/*
 * Runnable whose fields change meaning with kind. Kind 0 downloads an update package over HTTPS
 * into the app cache and checks that it is non-empty, built for this package and newer than the
 * installed version. It then posts a kind 1 copy to the UI thread. Kind 1 opens the system
 * installer and reports the outcome to the callback as a map with started, permissionRequired and
 * message. Kind 2 delivers a value, and any other kind delivers a Throwable to an error handler;
 * both are skipped once the bridge is disposed.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateRunnable implements Runnable {
    /**
     * 0 is download, 1 is install, 2 is value delivery and anything else is error delivery. It
     * also fixes how payload, target and callback are cast.
     */
    public final int kind;
    public final Object payload;
    public final Object target;
    public final Object callback;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String url = (String) this.payload;
                LauncherMethodHandler handler = (LauncherMethodHandler) this.target;
                MethodResultCallback callback = (MethodResultCallback) this.callback;

                try {
                    Uri updateUri = Uri.parse(url);
                    // Only https and that exact host pass. Anything else throws, and the catch
                    // below reports the message with started false.
                    if (!Intrinsics.areEqual(updateUri.getScheme(), "https") || !Intrinsics.areEqual(updateUri.getHost(), "updates.example")) {
                        throw new IllegalArgumentException("Untrusted update URL.");
                    }
                    File updateDir = new File(handler.activity.getCacheDir(), "updates");
                    if (!updateDir.exists() && !updateDir.mkdirs()) {
                        throw new IllegalStateException("Could not prepare update storage.");
                    }
                    File apkFile = new File(updateDir, "cardash-update.apk");
                    File partFile = new File(updateDir, "cardash-update.apk.part");
                    // Stale files from an earlier run are removed before downloading.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    if (partFile.exists()) {
                        partFile.delete();
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setInstanceFollowRedirects(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(90000);
                    connection.setRequestProperty("User-Agent", "CarDash/" + handler.activity.getPackageName());

                    try {
                        int responseCode = connection.getResponseCode();
                        // Only 2xx is accepted; a 304, for example, fails with HTTP 304.
                        if (200 > responseCode || responseCode >= 300) {
                            throw new IllegalStateException("Update download failed (HTTP " + responseCode + ").");
                        }

                        InputStream inputStream = connection.getInputStream();

                        // copy the download into the .part file, closing both streams on failure
                        try {
                            FileOutputStream fileStream = new FileOutputStream(partFile);
                            BufferedOutputStream outputStream = new BufferedOutputStream(fileStream, 8192);

                            try {
                                byte[] buffer = new byte[8192];

                                // read returns -1 at end of stream, which ends the copy.
                                for (int read = inputStream.read(buffer);
                                        read >= 0;
                                        read = inputStream.read(buffer)) {
                                    outputStream.write(buffer, 0, read);
                                }
                            } catch (Throwable writeError) {
                                // closeFinally closes the stream and attaches any close failure to
                                // the original error as suppressed before the rethrow.
                                CloseableKt.closeFinally(outputStream, writeError);
                                throw writeError;
                            }

                            // Closing flushes the buffered bytes to the .part file before its
                            // length is checked.
                            outputStream.close();
                        } catch (Throwable copyError) {
                            CloseableKt.closeFinally(inputStream, copyError);
                            throw copyError;
                        }

                        inputStream.close();
                    } finally {
                        connection.disconnect();
                    }

                    // The download is written to .part and renamed only once complete and
                    // non-empty, so apkFile exists only for a finished copy.
                    if (partFile.length() <= 0L) {
                        throw new IllegalStateException("Downloaded update is empty.");
                    } else if (!partFile.renameTo(apkFile)) {
                        throw new IllegalStateException("Could not finalize the update file.");
                    } else {
                        // archiveInfo is null when the file cannot be parsed as a package. A null
                        // result and a different package name both delete the file and fail.
                        PackageInfo archiveInfo = handler.activity.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                        PackageInfo installedInfo = handler.activity.getPackageManager().getPackageInfo(handler.activity.getPackageName(), 0);
                        if (archiveInfo != null && Intrinsics.areEqual(archiveInfo.packageName, handler.activity.getPackageName())) {
                            // Version codes must strictly increase: 42 over an installed 42 is
                            // rejected, while 43 goes on.
                            if (archiveInfo.getLongVersionCode() <= installedInfo.getLongVersionCode()) {
                                apkFile.delete();
                                throw new IllegalStateException("Downloaded update is not newer than the installed app.");
                            } else {
                                String authority = handler.activity.getPackageName() + ".fileprovider";
                                // getUriForFile throws if no FileProvider with this authority
                                // covers the file, and the catch reports that.
                                Uri apkUri = FileProvider.getUriForFile(handler.activity, authority, apkFile);
                                Intent installIntent = new Intent("android.intent.action.VIEW");
                                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                // So the installer can read the FileProvider URI.
                                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // On this path the callback is answered by the kind 1 runnable on
                                // the UI thread, not here.
                                handler.activity.runOnUiThread(new UpdateRunnable(handler, installIntent, callback));
                            }
                        } else {
                            apkFile.delete();
                            throw new IllegalStateException("Downloaded file is not a CarDash package.");
                        }
                    }
                } catch (Throwable error) {
                    String message = error.getMessage();
                    // Every failure answers with started and permissionRequired false. A null
                    // exception message becomes a generic one.
                    callback.success(MapsKt.mapOf(new Pair("started", Boolean.FALSE), new Pair("permissionRequired", Boolean.FALSE), new Pair("message", message == null ? "Could not download the update." : message)));
                }
                finally {
                    // Cleared on every exit, including right after the install is posted and
                    // before it runs.
                    handler.updateRunning = false;
                }
                break;
            }
            case 1: {
                LauncherMethodHandler handler = (LauncherMethodHandler) this.target;
                Intent intent = (Intent) this.payload;
                MethodResultCallback callback = (MethodResultCallback) this.callback;

                try {
                    // A failed launch, such as no activity to handle the intent, is reported with
                    // started false instead of thrown.
                    handler.activity.startActivity(intent);
                    callback.success(MapsKt.mapOf(new Pair("started", true), new Pair("permissionRequired", false), new Pair("message", "Download complete. Confirm installation in the system prompt.")));
                } catch (Throwable error) {
                    callback.success(MapsKt.mapOf(new Pair("started", false), new Pair("permissionRequired", false), new Pair("message", "Could not open the Android installer.")));
                }
                break;
            }
            case 2: {
                BluetoothGpsBridge bridge = (BluetoothGpsBridge) this.payload;
                MethodResultCallback callback = (MethodResultCallback) this.callback;
                Object value = this.target;
                // Nothing is delivered once the bridge is disposed, and exceptions from the
                // callback are swallowed.
                if (!bridge.disposed) {
                    try {
                        callback.success(value);
                    } catch (Throwable ignored) {
                    }
                }
                break;
            }
            default: {
                BluetoothGpsBridge bridge = (BluetoothGpsBridge) this.payload;
                Function1 errorHandler = (Function1) this.target;
                Throwable error = (Throwable) this.callback;
                // Same disposed check and swallowing as kind 2, applied to the error handler.
                if (!bridge.disposed) {
                    try {
                        errorHandler.invoke(error);
                    } catch (Throwable ignored) {
                    }
                }
                break;
            }
        }
    }

    /**
     * Kind 1: handler in target, install intent in payload.
     */
    public UpdateRunnable(LauncherMethodHandler handler, Intent intent, MethodResultCallback result) {
        this.kind = 1;
        this.target = handler;
        this.payload = intent;
        this.callback = result;
    }

    /**
     * Kind 2: the bridge goes in payload and the delivered value in target.
     */
    public UpdateRunnable(BluetoothGpsBridge bridge, MethodResultCallback result, Object value) {
        this.kind = 2;
        this.payload = bridge;
        this.callback = result;
        this.target = value;
    }

    /**
     * Used for kind 0 and the default branch. For kind 0, payload is the URL string, target the
     * handler and callback the result. For the default branch, payload is the bridge, target a
     * Function1 and callback the Throwable.
     */
    public UpdateRunnable(Object payload, Object target, Object callback, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.callback = callback;
    }
}
