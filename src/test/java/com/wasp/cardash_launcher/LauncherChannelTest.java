/*
 * Exercises the cardash/launcher channel of MainActivity under Robolectric: listing launchable
 * apps, launching one, checking and requesting the default home role, and opening URLs. Each test
 * resumes a fresh activity and scripts the shadow package manager, then sends calls through Reply
 * and checks the returned value, an error code, or the intent the activity started.
 * checkActivities(true) makes unresolvable intents fail, which is how the fallback and refusal
 * paths are reached.
 */
package com.wasp.cardash_launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherChannelTest {
    /**
     * The role name RoleManager uses for the home screen.
     */
    private static final String HOME = "android.app.role.HOME";
    private MainActivity activity;
    private ShadowPackageManager packages;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        packages = shadowOf(activity.getPackageManager());
    }

    /**
     * Sends a synchronous call on cardash/launcher; keysAndValues alternate key and value.
     */
    private Reply call(String method, Object... keysAndValues) {
        return Reply.call(activity, "cardash/launcher", method, Reply.args(keysAndValues));
    }

    /**
     * Registers one launcher activity and installs its package with the given ApplicationInfo
     * flags; a second call for the same package adds another activity to it.
     */
    private void addLauncherActivity(String packageName, String activityName, String label, int flags) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        // The label loads from nonLocalizedLabel, so the test controls padding and blankness
        // directly.
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.flags = flags;
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info.activityInfo.applicationInfo;
        packages.installPackage(packageInfo);
    }

    @Test
    public void listAppsListsEachLaunchablePackageOnceByLabel() {
        // Four activities in three packages: a padded label, a second activity for b, a blank
        // label with the updated-system flag, and a system app.
        addLauncherActivity("com.example.b", "com.example.b.Main", "  beta  ", 0);
        addLauncherActivity("com.example.b", "com.example.b.Second", "Beta again", 0);
        addLauncherActivity("com.example.c", "com.example.c.Main", " ", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        addLauncherActivity("com.example.a", "com.example.a.Main", "Alpha", ApplicationInfo.FLAG_SYSTEM);

        List<Map> apps = (List<Map>) call("listApps").value;

        // Package b is listed once and keeps its first activity, Main.
        assertEquals(3, apps.size());
        // Sorted by label: Alpha, beta, then com.example.c, whose blank label fell back to the
        // package name.
        assertEquals("Alpha", apps.get(0).get("label"));
        assertEquals(true, apps.get(0).get("system"));
        // Labels are trimmed.
        assertEquals("beta", apps.get(1).get("label"));
        assertEquals("com.example.b.Main", apps.get(1).get("activity"));
        assertEquals(false, apps.get(1).get("system"));
        assertEquals("com.example.c", apps.get(2).get("label"));
        // FLAG_UPDATED_SYSTEM_APP also counts as system.
        assertEquals(true, apps.get(2).get("system"));
        byte[] icon = (byte[]) apps.get(0).get("icon");
        // The icon is PNG-encoded, checked by the first four bytes of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
    }

    @Test
    public void launchAppStartsTheComponentOrTheLaunchIntent() {
        // With no activity checking, the explicit component starts as given.
        assertEquals(true, call("launchApp", "package", "com.example.a", "activity", "com.example.a.Main").value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.a", "com.example.a.Main"), started.getComponent());
        // Exactly these two flags are set, no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());

        // The component does not resolve, so the package's launch intent starts instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName main = new ComponentName("com.example.b", "com.example.b.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        // b.Gone does not resolve, yet launchApp still answers true by starting b's launcher
        // activity.
        assertEquals(true, call("launchApp", "package", "com.example.b", "activity", "com.example.b.Gone").value);
        assertEquals("com.example.b.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchAppRefusals() {
        shadowOf(activity.getApplication()).checkActivities(true);
        Reply failed = call("launchApp", "package", "com.example.none", "activity", "com.example.none.Main");
        // An uninstalled package with no launch intent fails with launch_failed and a message
        // naming the package.
        assertEquals("launch_failed", failed.code);
        assertEquals("Could not open com.example.none.", failed.message);
        // A missing activity or a blank package is an argument error.
        assertEquals("bad_arguments", call("launchApp", "package", "com.example.a").code);
        assertEquals("bad_arguments", call("launchApp", "package", " ", "activity", "com.example.a.Main").code);
    }

    @Test
    public void isDefaultHomeAsksTheRoleOrTheHomeIntent() {
        // Without the role, the HOME intent resolves to this app's own activity.
        assertEquals(true, call("isDefaultHome").value);

        // Once the home role is available the answer follows the role alone: false until the app
        // holds it.
        shadowOf(activity.getSystemService(RoleManager.class)).addAvailableRole(HOME);
        assertEquals(false, call("isDefaultHome").value);
        shadowOf(activity.getSystemService(RoleManager.class)).addHeldRole(HOME);
        assertEquals(true, call("isDefaultHome").value);
    }

    @Test
    public void requestDefaultHomeRequestsTheRoleOrOpensHomeSettings() {
        // With no role available the fallback opens the home settings screen.
        assertEquals(true, call("requestDefaultHome").value);
        assertEquals("android.settings.HOME_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getSystemService(RoleManager.class)).addAvailableRole(HOME);
        assertEquals(true, call("requestDefaultHome").value);
        // With the role available the activity starts the role request for a result, with request
        // code 9.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, request.requestCode);
        assertEquals(HOME, request.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));

        // Cleared so the null check below sees only what the last call started.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getSystemService(RoleManager.class)).addHeldRole(HOME);
        // Already holding the role, the call answers false and starts nothing.
        assertEquals(false, call("requestDefaultHome").value);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openUrlStartsAView() {
        assertEquals(true, call("openUrl", "url", "https://example.com/a").value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A view intent carries the URL as its data.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/a"), started.getData());

        shadowOf(activity.getApplication()).checkActivities(true);
        // With checking on, nothing handles the view, so the answer is false rather than an error.
        assertEquals(false, call("openUrl", "url", "https://example.com/a").value);
        // An empty or missing url is an argument error.
        assertEquals("bad_arguments", call("openUrl", "url", "").code);
        assertEquals("bad_arguments", call("openUrl").code);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // An unknown name is not implemented, while a known one is never reported so.
        assertTrue(call("nosuch").notImplemented);
        assertFalse(call("isDefaultHome").notImplemented);
    }
}
