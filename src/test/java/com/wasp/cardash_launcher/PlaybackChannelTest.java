/*
 * Drives the cardash/playback channel of MainActivity under Robolectric. The activity is created
 * in a field but started only in some tests, which is how commands sent before the player exists
 * wait in the handler's pending deque and are replayed in order once it starts. setQueue and track
 * build argument maps; tests then read the MediaPlayer the handler holds, its session Bundle and
 * item metadata, or the state map getState returns. Notification permission requests are answered
 * through Reply and checked against the handler's callback slot.
 */
package com.wasp.cardash_launcher;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.MediaPlayer;
import unnamed.PlaylistItem;

@RunWith(RobolectricTestRunner.class)
public class PlaybackChannelTest {
    /**
     * Only created here; tests call start() when they need the player to come up.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
    private final MainActivity activity = controller.get();

    private Reply call(String method, Object... keysAndValues) {
        return Reply.call(activity, "cardash/playback", method, Reply.args(keysAndValues));
    }

    private Map state() {
        return (Map) call("getState").value;
    }

    /**
     * Sends a queue with every session and album field set, so each test varies only the items.
     */
    private Reply setQueue(Object items) {
        return call("setQueue", "baseUrl", "https://media.example", "authorization", "Token t", "playSessionId", "s1",
                "userId", "u1", "albumId", "al1", "albumName", "Album", "artistName", "Artist", "artwork", new byte[] {7},
                "items", items);
    }

    /**
     * Builds one item's argument map; durationMs is an Object so tests can pass any number, a
     * negative one included.
     */
    private static Map<String, Object> track(String trackId, String url, int index, Object durationMs) {
        return Reply.args("trackId", trackId, "url", url, "index", index, "title", "Title " + trackId, "artist", "Singer",
                "album", "Record", "durationMs", durationMs);
    }

    @Test
    public void setQueueQueuesTheValidItemsAndGetStateReadsThem() {
        controller.start();
        // Even started, the state is unavailable until a queue is set.
        assertEquals(Map.of("available", false), state());
        Map<String, Object> withSource = track("t3", "https://media.example/t3", 2, 200_000);
        withSource.put("mediaSourceId", "m3");

        // t2 has no url and is skipped, leaving two queued items.
        assertEquals(true, setQueue(List.of(track("t1", "https://media.example/t1", 0, 180_000),
                Reply.args("trackId", "t2"), withSource)).value);

        MediaPlayer player = (MediaPlayer) activity.playbackHandler.current;
        assertEquals(2, player.queue.size());
        Bundle session = player.session;
        assertEquals("https://media.example", session.getString("baseUrl"));
        assertEquals("Token t", session.getString("authorization"));
        assertEquals("s1", session.getString("playSessionId"));
        assertEquals("u1", session.getString("userId"));
        // deviceId was not sent, so it is stored as an empty string.
        assertEquals("", session.getString("deviceId"));
        PlaylistItem item = player.queue.get(1);
        assertEquals("t3", item.id);
        assertEquals(Uri.parse("https://media.example/t3"), item.source.uri);
        assertEquals("Title t3", item.metadata.title);
        assertEquals(200_000L, (long) item.metadata.durationMs);
        assertArrayEquals(new byte[] {7}, item.metadata.artwork);
        Bundle extras = item.metadata.extras;
        assertEquals("t3", extras.getString("trackId"));
        assertEquals("m3", extras.getString("mediaSourceId"));
        // An item without its own mediaSourceId takes its trackId instead.
        assertEquals("t1", player.queue.get(0).metadata.extras.getString("mediaSourceId"));
        assertEquals("al1", extras.getString("albumId"));
        assertEquals("Album", extras.getString("albumName"));
        assertEquals("Artist", extras.getString("artistName"));
        // playlistIndex comes from the item's index argument and playlistLength from all three
        // items sent, the skipped one included.
        assertEquals(2, extras.getInt("playlistIndex"));
        assertEquals(3, extras.getInt("playlistLength"));

        // A HashMap because Map.of takes at most ten pairs and rejects the null error value.
        Map<String, Object> expected = new HashMap<>();
        expected.putAll(Map.of("available", true, "playing", false, "buffering", false, "itemId", "t1", "albumId", "al1",
                "title", "Title t1", "artist", "Singer", "album", "Record", "durationMs", 180_000L, "positionMs", 0L));
        expected.putAll(Map.of("index", 0, "hasPrevious", false, "hasNext", true));
        expected.put("error", null);
        assertEquals(expected, state());
    }

    @Test
    public void setQueueRefusals() {
        List<Object> items = List.of(track("t1", "https://media.example/t1", 0, 1));
        // Null arguments answer false.
        assertEquals(false, Reply.call(activity, "cardash/playback", "setQueue", null).value);
        // A missing baseUrl or a missing authorization answers false.
        assertEquals(false, call("setQueue", "authorization", "Token t", "items", items).value);
        assertEquals(false, call("setQueue", "baseUrl", "https://media.example", "items", items).value);
        // An empty list, or one with no usable item, also answers false.
        assertEquals(false, setQueue(List.of()).value);
        assertEquals(false, setQueue(List.of("not a map", Reply.args("url", "https://media.example/t1"))).value);
        // No refused call leaves a command waiting.
        assertTrue(((ArrayDeque) activity.playbackHandler.pending).isEmpty());
    }

    @Test
    public void commandsWaitForThePlayerInOrderThenRunAtOnce() {
        // Sent before start, so setQueue and the three commands wait in pending: four entries.
        // t1's duration is negative.
        setQueue(List.of(track("t1", "u1", 0, -5), track("t2", "u2", 1, 1000), track("t3", "u3", 2, 1000)));
        assertEquals(true, call("seekToIndex", "index", 2).value);
        assertEquals(true, call("seek", "positionMs", 5_000).value);
        assertEquals(true, call("play").value);
        assertEquals(4, ((ArrayDeque) activity.playbackHandler.pending).size());

        controller.start();
        // Starting replays them in order; two seconds of looper time play on from the 5 000 ms
        // seek to 7 000 ms on t3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Map state = state();
        assertEquals("t3", state.get("itemId"));
        assertEquals(true, state.get("playing"));
        assertEquals(7_000L, state.get("positionMs"));
        // t3 is the last item.
        assertEquals(false, state.get("hasNext"));

        call("previous");
        call("previous");
        call("pause");
        call("seek");
        state = state();
        assertEquals("t1", state.get("itemId"));
        assertEquals(false, state.get("playing"));
        // t1's negative duration is reported as 0.
        assertEquals(0L, state.get("durationMs"));
        call("next");
        // A negative seek lands at 0.
        call("seek", "positionMs", -3_000L);
        assertEquals(0L, state().get("positionMs"));
        // seekToIndex without an index goes to item 0.
        call("seekToIndex");
        assertEquals(0, state().get("index"));
        call("seekToIndex", "index", 9);
        // An index past the end is reported in the state's error.
        assertEquals("No item 9 in a queue of 3.", state().get("error"));
        call("stop");
        assertEquals(false, state().get("playing"));
        assertTrue(call("nosuch").notImplemented);
    }

    @Test
    public void notificationPermissionRequests() {
        controller.start();
        // Not yet granted, so the check answers false.
        assertEquals(false, call("notificationPermissionGranted").value);
        Reply request = Reply.send(activity, "cardash/playback", "requestNotificationPermission", null);
        // The request is shown with request code 4712.
        assertEquals(4712, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        Reply.answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        // The grant answers the waiting request true and clears the callback.
        assertEquals(true, request.value);
        assertNull(activity.playbackHandler.callback);

        // A newer request answers the waiting one false; Android cancels the newer one while the
        // older is still shown, and MainActivity answers it with the permission's state.
        shadowOf(activity.getApplication()).denyPermissions(POST_NOTIFICATIONS);
        Reply older = Reply.send(activity, "cardash/playback", "requestNotificationPermission", null);
        Reply newer = Reply.send(activity, "cardash/playback", "requestNotificationPermission", null);
        // Both end false while POST_NOTIFICATIONS is denied, and no callback is left waiting.
        assertEquals(false, older.value);
        assertEquals(false, newer.value);
        assertNull(activity.playbackHandler.callback);

        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        assertEquals(true, call("notificationPermissionGranted").value);
        // Once granted, the request answers true.
        assertEquals(true, call("requestNotificationPermission").value);
    }
}
