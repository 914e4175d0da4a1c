/*
 * Sends one method call through the activity's engine messenger on a named channel and records
 * which of the three callback outcomes comes back. `await` keeps running the Robolectric main
 * looper until `answered` turns true. Two helpers build argument maps and answer a pending
 * permission request the way the system does: as an activity result carrying the requested names
 * and the grant results.
 */
package com.wasp.cardash_launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import unnamed.MethodCallData;
import unnamed.MethodResultCallback;

/** The Flutter side of one call: sends it through the stand-in engine and keeps the answer. */
public final class Reply implements MethodResultCallback {
    /**
     * Volatile so the polling loop in await sees a callback that runs on another thread.
     */
    public volatile boolean answered;
    public Object value;
    public String code;
    public String message;
    public boolean notImplemented;

    /**
     * Takes alternating keys and values, so args("url", "x") gives {url=x}. A repeated key keeps
     * its last value, and an odd count throws on the missing value.
     */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    /**
     * Returns without waiting; a handler that answers synchronously leaves the reply already
     * answered.
     */
    public static Reply send(MainActivity activity, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCallData(method, arguments), reply);
        return reply;
    }

    /** Sends the call and runs the main looper until the answer comes. */
    public static Reply call(MainActivity activity, String channel, String method, Object arguments) {
        return send(activity, channel, method, arguments).await();
    }

    public Reply await() {
        // Uses a 20 s wall-clock limit, not looper time, because answers can come from worker
        // threads.
        long end = System.currentTimeMillis() + 20_000;
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Lets worker threads progress between looper passes.
            Thread.yield();
        }
        if (!answered) {
            throw new AssertionError("no answer");
        }
        return this;
    }

    /** The system's answer to the activity's newest permission request, delivered as Android delivers it. */
    public static void answerPermissionRequest(Activity activity, int... results) {
        // Takes the newest recorded request and consumes it, so each request can be answered only
        // once.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The results line up by position with the permission names copied from the request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Override
    public void success(Object result) {
        // Must be set before answered: the volatile write publishes value to the thread reading
        // answered.
        value = result;
        answered = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        // Details are dropped; only code and message are kept.
        this.code = code;
        this.message = message;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }
}
