package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout {
    /**
     * Hands FrameLayout the subclass's Context; subclasses get no other constructor.
     */
    protected BaseFrameLayout(Context context) {
        super(context);
    }
}
