package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a queue's items.
 */
public final class QueueStore {
    public final List<PlaylistItem> items = new ArrayList<>();
}
