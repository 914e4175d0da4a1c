package unnamed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * One colour filter per colour and mode, made on first use. Callers hold the TintHolder lock.
 */
public final class ColorFilterCache {
    private static final Map<String, PorterDuffColorFilter> FILTERS = new HashMap<>();

    private ColorFilterCache() {
    }

    public static PorterDuffColorFilter get(int color, PorterDuff.Mode mode) {
        return FILTERS.computeIfAbsent(color + " " + mode, key -> new PorterDuffColorFilter(color, mode));
    }
}
