/*
 * Reads single colour attributes from a context's theme through obtainStyledAttributes, recycling
 * each TypedArray in a finally block even when the read throws. getDisabledColor combines one such
 * colour with the theme's disabledAlpha. The state arrays are for building tint lists;
 * DISABLED_STATE uses the negated enabled attribute, so it matches a view that is not enabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Colours of the context's theme, and the state sets of the tint lists built from them.
 */
public final class ThemeColors {
    public static final int[] DISABLED_STATE = {-android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
    public static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    /**
     * An empty state set matches every state, so it belongs last in a ColorStateList, which uses
     * the first set that matches.
     */
    public static final int[] DEFAULT_STATE = new int[0];

    private ThemeColors() {
    }

    public static int getColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            // An unset attribute gives 0, which is fully transparent black.
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    public static ColorStateList getColorStateList(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            // Returns null when the attribute is unset.
            return values.getColorStateList(0);
        } finally {
            values.recycle();
        }
    }

    /** The attribute's colour with its alpha scaled by the theme's android:disabledAlpha. */
    public static int getDisabledColor(Context context, int attr) {
        TypedValue disabledAlpha = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, disabledAlpha, true);
        int color = getColor(context, attr);
        // For example, alpha 255 with disabledAlpha 0.5 gives round(127.5) = 128; the red, green
        // and blue channels stay unchanged.
        return Color.argb(Math.round(Color.alpha(color) * disabledAlpha.getFloat()),
                Color.red(color), Color.green(color), Color.blue(color));
    }
}
