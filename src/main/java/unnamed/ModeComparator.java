/*
 * Compares app maps by their label strings, ignoring case, so "maps" sorts before "Music". A label
 * that is missing or null throws NullPointerException.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Mode 0 orders app maps by their label, ignoring case.
 */
public final class ModeComparator implements Comparator<Object> {
    public final int mode;

    public ModeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        return String.CASE_INSENSITIVE_ORDER.compare(
                (String) ((Map) first).get("label"), (String) ((Map) second).get("label"));
    }
}
