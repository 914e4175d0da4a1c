package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableUtil {
    private DrawableUtil() {
    }

    /**
     * Whether mutate() gives the drawable state of its own. On the API levels this app runs on
     * (26 and up) every drawable can be mutated safely.
     */
    public static boolean canMutate(Drawable drawable) {
        return true;
    }
}
