/*
 * Runs MainActivity under JUnit as a call runner rather than a check. Each call is sent with
 * Reply.send, then awaited within its 20 s limit. An answer that never comes prints "no reply"
 * instead of failing the run. JSON arguments are turned recursively into maps and lists before
 * sending.
 */
package com.wasp.cardash_launcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: runs MainActivity under Robolectric and plays the Flutter side's part. Each call in
 * the "calls" property ("channel method json", calls separated by ';') goes through the engine to
 * the handler registered for the channel, and its answer is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDashStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // An unset property yields one empty string, which the length check skips.
        for (String call : System.getProperty("calls", "").split(";")) {
            // Limit 3 keeps the JSON part whole even when it contains spaces.
            String[] parts = call.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            // Only the first JSON value in the text is read.
            Object arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            // A channel with no handler throws from the messenger and ends the whole run.
            Reply reply = Reply.send(activity, parts[0], parts[1], arguments);
            String answer;
            try {
                reply.await();
                // Not-implemented is checked first, then an error code; otherwise the value is
                // printed, with null printed as "null".
                answer = reply.notImplemented ? "not implemented"
                        : reply.code != null ? "error " + reply.code + ": " + reply.message : String.valueOf(reply.value);
            } catch (AssertionError noAnswer) {
                answer = "no reply";
            }
            System.out.println(parts[0] + " " + parts[1] + " -> " + answer);
        }
    }

    /**
     * Objects become HashMaps and arrays become ArrayLists. JSONObject.NULL becomes Java null, and
     * strings, numbers and booleans pass through unchanged.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
