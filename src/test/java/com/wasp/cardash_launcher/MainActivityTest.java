/*
 * Smoke-tests that one resumed MainActivity answers all three method channels: listApps returns a
 * list and an empty launchApp is refused, the Bluetooth channel gives an unconnected OBD state and
 * flags unknown methods, and playback reports itself unavailable.
 */
package com.wasp.cardash_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndEachChannelAnswersThroughIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        Reply apps = Reply.call(activity, "cardash/launcher", "listApps", null);
        assertTrue(apps.value instanceof List);
        assertEquals("bad_arguments", Reply.call(activity, "cardash/launcher", "launchApp", Collections.emptyMap()).code);

        Map state = (Map) Reply.call(activity, "cardash/bluetooth", "getObdState", null).value;
        assertEquals(false, state.get("connected"));
        // A fresh OBD state carries updatedAt 0.
        assertEquals(0L, state.get("updatedAt"));
        assertTrue(Reply.call(activity, "cardash/bluetooth", "nosuch", null).notImplemented);

        // Playback stays unavailable until a queue is set.
        assertEquals(Map.of("available", false), Reply.call(activity, "cardash/playback", "getState", null).value);
    }
}
