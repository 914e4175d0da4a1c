/*
 * Collects key-value pairs in insertion order and records whether any key was put twice, so build
 * can either reject duplicates or keep the last value. build copies the entries, so later puts do
 * not change a TimelineMap already built.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TimelineBuilder {
    private final Map<Object, Object> entries;
    private boolean duplicateKey;

    public TimelineBuilder(int expectedSize) {
        // Twice the expected size keeps the map under its default load factor, so it does not
        // resize while it fills.
        this.entries = new LinkedHashMap<>(expectedSize * 2);
    }

    public final TimelineBuilder put(Object key, Object value) {
        // put returns the previous value, so only a non-null return counts as a duplicate; a key
        // first put with a null value is not counted.
        duplicateKey |= entries.put(key, value) != null;
        return this;
    }

    /** A key put twice throws when throwOnDuplicateKey is set; otherwise its last value stays. */
    public final TimelineMap build(boolean throwOnDuplicateKey) {
        if (throwOnDuplicateKey && duplicateKey) {
            throw new IllegalArgumentException("A key was put twice.");
        }
        return new TimelineMap(new LinkedHashMap<>(entries));
    }
}
