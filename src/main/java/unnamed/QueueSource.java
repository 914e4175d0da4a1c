package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Where a queue's items come from; EMPTY has none.
 */
public final class QueueSource {
    public static final QueueSource EMPTY = new QueueSource(Collections.emptyList());

    public final List<Object> items;

    public QueueSource(List<Object> items) {
        this.items = items;
    }
}
