/*
 * Drives downloadAndInstallUpdate on the cardash/launcher channel against a local HTTPS update
 * server, whose files and keystore are read from target/update-server. Each test checks the answer
 * map (started, permissionRequired, message), the install or settings intent the activity starts,
 * and that cardash-update.apk remains only when the installer starts. Each test gets a freshly
 * resumed activity with package installs allowed, and the server is stopped afterwards. The
 * handler's download executor and updateRunning flag are read directly to confirm the download
 * task has finished.
 */
package com.wasp.cardash_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/** The tests' JVM maps updates.example to the stand-in server (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    private MainActivity activity;
    private UpdateServer server;
    /**
     * The directory where the handler leaves the downloaded package, as the file checks below
     * assume.
     */
    private File updateDir;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // Allowing installs here means the permission path runs only where the last test turns
        // this off.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Path dir = Paths.get("target/update-server").toAbsolutePath();
        server = new UpdateServer(dir.resolve("files"), dir.resolve("updates.p12").toString(), "changeit".toCharArray());
        updateDir = new File(activity.getCacheDir(), "updates");
    }

    @After
    public void stop() {
        server.stop();
    }

    private Reply download(String url) {
        return Reply.call(activity, "cardash/launcher", "downloadAndInstallUpdate", Collections.singletonMap("url", url));
    }

    /** The reply can come before the download task clears the flag; the next task runs after it. */
    private boolean updateRunningAfterTheDownload() throws Exception {
        // get() blocks the test thread until the empty task has run.
        activity.launcherHandler.downloadExecutor.submit(() -> { }).get();
        return activity.launcherHandler.updateRunning;
    }

    private String message(String url) throws Exception {
        // A refused download still answers through success with a map, not through error.
        Map answer = (Map) download(url).value;
        // Each refusal must report neither a started install nor a permission request.
        assertEquals(false, answer.get("started"));
        assertEquals(false, answer.get("permissionRequired"));
        assertFalse(updateRunningAfterTheDownload());
        // Refusals must not leave the package file behind.
        assertFalse(new File(updateDir, "cardash-update.apk").exists());
        return (String) answer.get("message");
    }

    @Test
    public void newerPackageStartsTheInstaller() throws Exception {
        Map answer = (Map) download(server.url("newer.apk")).value;

        assertEquals(true, answer.get("started"));
        assertEquals("Download complete. Confirm installation in the system prompt.", answer.get("message"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a file-provider content URI under the updates path, not a file path.
        assertEquals(Uri.parse("content://com.wasp.cardash_launcher.fileprovider/updates/cardash-update.apk"), install.getData());
        // Flags are compared exactly, so any extra flag fails this.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
        assertFalse(updateRunningAfterTheDownload());
    }

    // Robolectric caches a parsed archive by its path for the whole test, so each test parses one.
    @Test
    public void refusedDownloadsLeaveNoUpdateFile() throws Exception {
        // Plain HTTP is refused even on the trusted host, and another host is refused even over
        // HTTPS.
        assertEquals("Untrusted update URL.", message("http://updates.example/newer.apk"));
        assertEquals("Untrusted update URL.", message("https://elsewhere.example/newer.apk"));
        assertEquals("Update download failed (HTTP 404).", message(server.url("missing.apk")));
        assertEquals("Downloaded update is empty.", message(server.url("empty.apk")));
        assertEquals("Downloaded update is not newer than the installed app.", message(server.url("same.apk")));
        // None of the refusals started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void busyOtherPackageMissingUrlAndMissingPermission() throws Exception {
        // Null arguments give an error reply with code bad_arguments, not a message map.
        assertEquals("bad_arguments", Reply.call(activity, "cardash/launcher", "downloadAndInstallUpdate", null).code);

        CountDownLatch release = new CountDownLatch(1);
        // Occupies the download executor so the next download queues behind this task and stays in
        // flight.
        activity.launcherHandler.downloadExecutor.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Uses send, not call: awaiting here would wait on a task that cannot run until the latch
        // is released.
        Reply first = Reply.send(activity, "cardash/launcher", "downloadAndInstallUpdate", Collections.singletonMap("url", server.url("other.apk")));
        // A second request while one is in flight answers error code busy at once.
        assertEquals("busy", download(server.url("newer.apk")).code);
        release.countDown();
        // await runs the looper until the queued download finishes and answers.
        assertEquals("Downloaded file is not a CarDash package.", ((Map) first.await().value).get("message"));
        assertFalse(new File(updateDir, "cardash-update.apk").exists());

        // With installs disallowed, the download must stop at the permission step.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        Map answer = (Map) download(server.url("newer.apk")).value;
        assertEquals(false, answer.get("started"));
        assertEquals(true, answer.get("permissionRequired"));
        assertEquals("Allow CarDash to install unknown apps, then tap Update again.", answer.get("message"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Opens the unknown-sources settings page for this package so the user can allow installs.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals(Uri.parse("package:com.wasp.cardash_launcher"), settings.getData());
    }
}
