package unnamed;

import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout {
    /**
     * Hands FrameLayout a null Context; subclasses get no other constructor.
     */
    protected BaseFrameLayout() {
        super(null);
    }
}
