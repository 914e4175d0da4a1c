package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * A read-only map from periods (MediaItemHolder) to the timelines they belong to.
 */
public final class TimelineMap {
    public static final TimelineMap EMPTY = new TimelineMap(Collections.emptyMap());

    private final Map<Object, Object> entries;

    TimelineMap(Map<Object, Object> entries) {
        this.entries = entries;
    }

    public final Object get(Object key) {
        return entries.get(key);
    }
}
