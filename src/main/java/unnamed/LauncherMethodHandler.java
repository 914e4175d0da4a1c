/*
 * Answers launcher method calls by name, with one case per supported method, and gives unknown
 * names notImplemented. Each branch replies through the result callback it is given. App listing
 * and update downloads go to two separate single-thread executors, so each runs at most one task
 * at a time, while the other branches run on the calling thread and use the held Activity to start
 * intents. queryLaunchableApps builds one map per launchable app and calls iconToPng for each
 * icon. updateRunning is set before a download is queued and is checked to refuse a second one.
 */
package unnamed;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.wasp.cardash_launcher.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Handles launcher calls that need Android's package manager and intents: listing the installed
 * launchable apps (with their icons rendered to PNG byte arrays), launching one, opening URLs,
 * reporting or requesting the default-home role, and starting an update download.
 */
public final class LauncherMethodHandler implements MethodCallHandler {
    /**
     * Set just before an update task is queued; while it is true, a further
     * downloadAndInstallUpdate call gets a busy error instead of queuing another. It is volatile
     * so that a write on one thread is seen by reads on another.
     */
    public volatile boolean updateRunning;
    public volatile boolean disposed;
    /**
     * Host activity, used as the Context for package queries and to start every intent in this
     * class.
     */
    public final Activity activity;
    /**
     * Single worker thread for app listing, so overlapping listApps calls queue up and run one
     * after another.
     */
    public final ExecutorService appListExecutor;
    /**
     * A separate single worker for update downloads, so a running download does not hold up the
     * app-listing thread.
     */
    public final ExecutorService downloadExecutor;
    /**
     * Posts work onto the main thread's looper.
     */
    public final Handler mainHandler;

    public LauncherMethodHandler(MainActivity activity) {
        this.activity = activity;
        this.appListExecutor = Executors.newSingleThreadExecutor();
        this.downloadExecutor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void handleMethodCall(MethodCallData call, MethodResultCallback result) {
        // Each case sends exactly one reply through result, except listApps and a queued update,
        // which hand result to the queued task.
        switch (call.method) {
            case "listApps":
                // Returns at once; the ResultTask gets this handler and the callback and runs on
                // the app-list thread.
                this.appListExecutor.execute(new ResultTask(1, this, result));
                return;
            case "launchApp": {
                Activity host = this.activity;
                String packageName = (String) call.argument("package");
                String activityName = (String) call.argument("activity");
                // Both arguments must be non-null and contain a non-whitespace character,
                // otherwise no launch is tried and the call gets bad_arguments.
                if (packageName != null && !StringsKt.isBlank(packageName)
                        && activityName != null && !StringsKt.isBlank(activityName)) {
                    try {
                        // The first attempt uses an explicit MAIN/LAUNCHER intent for the exact
                        // activity the caller named.
                        ComponentName componentName = new ComponentName(packageName, activityName);
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                        intent.setComponent(componentName);
                        // An app that already has a task is brought to front in it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        host.startActivity(intent);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Throwable launchError) {
                        Intent launchIntentForPackage;
                        try {
                            // Reached only when the explicit start threw: ask the package manager
                            // for the package's own launch intent, and treat a failed lookup as
                            // having no intent.
                            launchIntentForPackage = host.getPackageManager().getLaunchIntentForPackage(packageName);
                        } catch (Throwable lookupError) {
                            launchIntentForPackage = null;
                        }
                        if (launchIntentForPackage != null) {
                            try {
                                // Needed because the fallback intent carries no task flags of its
                                // own.
                                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                host.startActivity(launchIntentForPackage);
                                result.success(Boolean.TRUE);
                                return;
                            } catch (Throwable fallbackError) {
                            }
                        }
                        // Reached when the lookup gave no intent or the fallback start also threw;
                        // neither exception is passed to the caller.
                        result.error("launch_failed", "Could not open " + packageName + ".", null);
                        return;
                    }
                }
                result.error("bad_arguments", "A package and activity are required.", null);
                return;
            }
            case "isDefaultHome": {
                Context context = this.activity;
                boolean isDefault = false;
                String homePackage = null;
                try {
                    RoleManager roleManager = context.getSystemService(RoleManager.class);
                    // Where the HOME role exists, the role manager answers directly; otherwise the
                    // default HOME activity is resolved and its package is compared with this
                    // app's own.
                    if (roleManager != null && roleManager.isRoleAvailable("android.app.role.HOME")) {
                        isDefault = roleManager.isRoleHeld("android.app.role.HOME");
                    } else {
                        Intent intent = new Intent("android.intent.action.MAIN")
                                .addCategory("android.intent.category.HOME");
                        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            ActivityInfo activityInfo = info.activityInfo;
                            if (activityInfo != null) {
                                homePackage = activityInfo.packageName;
                            }
                        }
                        // Example: if the resolved home activity's package equals this app's
                        // package name, the answer is true; a null homePackage gives false.
                        isDefault = Intrinsics.areEqual(homePackage, context.getPackageName());
                    }
                } catch (Throwable ignored) {
                }
                // Any exception above leaves isDefault false, so this method always replies with a
                // boolean and never with an error.
                result.success(isDefault);
                return;
            }
            case "requestDefaultHome": {
                Activity host = this.activity;
                boolean flag = false;
                try {
                    RoleManager roleManager = host.getSystemService(RoleManager.class);
                    if (roleManager != null && roleManager.isRoleAvailable("android.app.role.HOME")) {
                        // If the role is already held, nothing is shown and the reply is false.
                        if (!roleManager.isRoleHeld("android.app.role.HOME")) {
                            // Request code 9 tags this role request when its outcome comes back to
                            // the activity's onActivityResult.
                            host.startActivityForResult(roleManager.createRequestRoleIntent("android.app.role.HOME"), 9);
                            flag = true;
                        }
                    } else {
                        // Without the role API, open the system's home-app settings so the user
                        // can pick one there.
                        host.startActivity(new Intent("android.settings.HOME_SETTINGS"));
                        flag = true;
                    }
                } catch (Throwable ignored) {
                }
                // true means a screen was started, not that the role was granted; false covers an
                // already-held role and any exception.
                result.success(flag);
                return;
            }
            case "openUrl": {
                String url = (String) call.argument("url");
                if (url != null && !StringsKt.isBlank(url)) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        // Lets the viewer start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(intent);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Throwable openError) {
                        // A failed open, such as no app handling the URL, is reported as false and
                        // not as an error, unlike missing arguments.
                        result.success(Boolean.FALSE);
                        return;
                    }
                }
                result.error("bad_arguments", "A URL is required.", null);
                return;
            }
            case "downloadAndInstallUpdate": {
                String url = (String) call.argument("url");
                if (url != null && !StringsKt.isBlank(url)) {
                    // Installing a downloaded package needs the install-unknown-apps permission.
                    // Without it, this opens that settings page for this package and replies with
                    // a map instead of starting the download.
                    if (!this.activity.getPackageManager().canRequestPackageInstalls()) {
                        Activity host = this.activity;
                        try {
                            host.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                    Uri.parse("package:" + host.getPackageName())));
                        } catch (Throwable ignored) {
                        }
                        // Reply map: started=false, permissionRequired=true and a message for the
                        // user; it is sent even if the settings page failed to open.
                        Pair[] response = new Pair[3];
                        response[0] = new Pair("started", Boolean.FALSE);
                        response[1] = new Pair("permissionRequired", Boolean.TRUE);
                        response[2] = new Pair("message", "Allow CarDash to install unknown apps, then tap Update again.");
                        result.success(MapsKt.mapOf(response));
                        return;
                    }
                    // Allows one download at a time: the flag is set here and the task is queued
                    // right after.
                    if (updateRunning) {
                        result.error("busy", "An update download is already running.", null);
                        return;
                    }
                    updateRunning = true;
                    // No reply is sent here; the callback goes to the UpdateRunnable along with
                    // the URL and this handler.
                    this.downloadExecutor.execute(new UpdateRunnable(url, this, result, 0));
                    return;
                }
                result.error("bad_arguments", "An update URL is required.", null);
                return;
            }
            default:
                break;
        }
        // Every method name without a case ends here.
        result.notImplemented();
    }

    /**
     * Returns one map per launchable app with the keys package, activity, label, icon and system.
     * It skips this app and keeps, for each package, the first entry that passes the null checks.
     */
    public final ArrayList queryLaunchableApps() {
        Context context = this.activity;
        PackageManager packageManager = context.getPackageManager();
        // Yields one entry per MAIN/LAUNCHER activity visible to this app, so a package can appear
        // several times before deduplication.
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER"), 0);
        HashSet<String> seenPackages = new HashSet<>();
        // The capacity is sized to the raw result; skipped entries just leave it unused.
        ArrayList<Object> apps = new ArrayList<>(resolved.size());
        for (ResolveInfo resolveInfo : resolved) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null) {
                continue;
            }
            String packageName = activityInfo.packageName;
            if (packageName == null) {
                continue;
            }
            String activityName = activityInfo.name;
            // Skip this app itself and any package already listed.
            if (activityName == null || packageName.equals(context.getPackageName()) || !seenPackages.add(packageName)) {
                continue;
            }
            String label;
            try {
                CharSequence loadedLabel = resolveInfo.loadLabel(packageManager);
                String text;
                // The label is trimmed, and a null or failing label becomes empty. An empty or
                // whitespace-only label then falls back to the package name: a label of "  " shows
                // as the package name.
                if (loadedLabel != null && (text = loadedLabel.toString()) != null) {
                    label = StringsKt.trim(text).toString();
                } else {
                    label = null;
                }
                if (label == null) {
                    label = "";
                }
            } catch (Throwable labelError) {
                label = "";
            }
            if (StringsKt.isBlank(label)) {
                label = packageName;
            }
            // icon stays null when loading or rendering fails, so the app is still listed without
            // an image.
            byte[] icon = null;
            try {
                Drawable drawable = resolveInfo.loadIcon(packageManager);
                icon = iconToPng(drawable);
            } catch (Throwable ignored) {
            }
            // system starts true and is cleared only when neither system bit is set or the lookup
            // throws. Example: flags 0x80 (FLAG_UPDATED_SYSTEM_APP) masked with 0x81 give 0x80,
            // not zero, so an updated system app still counts as system.
            boolean system = true;
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                if ((applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                    system = false;
                }
            } catch (Throwable infoError) {
                system = false;
            }
            Pair[] entries = new Pair[5];
            entries[0] = new Pair("package", packageName);
            entries[1] = new Pair("activity", activityName);
            entries[2] = new Pair("label", label);
            entries[3] = new Pair("icon", icon);
            entries[4] = new Pair("system", Boolean.valueOf(system));
            apps.add(MapsKt.mapOf(entries));
        }
        // Sorting is skipped for zero or one entry; ModeComparator(0) decides the order.
        if (apps.size() > 1) {
            ModeComparator comparator = new ModeComparator(0);
            Collections.sort(apps, comparator);
        }
        return apps;
    }

    /** Renders the drawable into a 96x96 bitmap and returns it encoded as PNG. */
    public static byte[] iconToPng(Drawable drawable) throws IOException {
        // ARGB_8888 has an alpha channel, so transparent parts of the icon stay transparent in the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // A drawable paints only within its bounds, and those start empty, so without this
            // nothing would be drawn into the bitmap.
            drawable.setBounds(0, 0, 96, 96);
            drawable.draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] bytes;
            try {
                // PNG is lossless, so the quality value 92 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 92, stream);
                bytes = stream.toByteArray();
            } catch (Throwable compressError) {
                // Closes the stream, attaches any close error to the original failure, and then
                // rethrows that failure.
                CloseableKt.closeFinally(stream, compressError);
                throw compressError;
            }
            stream.close();
            return bytes;
        } finally {
            // The bitmap's pixel memory is released on every path, including when drawing or
            // encoding throws; the returned bytes are a separate copy.
            bitmap.recycle();
        }
    }
}
