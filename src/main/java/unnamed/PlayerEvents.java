package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * The events a player has reported; EMPTY has none.
 */
public final class PlayerEvents {
    public static final PlayerEvents EMPTY = new PlayerEvents(Collections.emptyList());

    public final List<Object> events;

    public PlayerEvents(List<Object> events) {
        this.events = events;
    }
}
