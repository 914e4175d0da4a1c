package unnamed;

import android.graphics.PorterDuff;

/**
 * The default tint mode. The class is also the lock that guards ColorFilterCache.
 */
public final class TintHolder {
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    private TintHolder() {
    }
}
