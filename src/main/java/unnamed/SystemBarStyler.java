/*
 * Switches light styling for the status and navigation bars on or off through the decor view's
 * system UI visibility bits. Turning one on first removes that bar's translucent window flag and
 * enables system bar background drawing, then ORs one bit into the visibility; turning it off only
 * clears that same bit, leaving the window flags as they are.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemBarStyler extends SystemBarAppearance
{
    public final Window window;

    public SystemBarStyler(Window window)
    {
        super(0);
        this.window = window;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void setLightNavigationBar(boolean lightNavigationBar)
    {
        Window window = this.window;

        if (lightNavigationBar)
        {
            // The translucent flag is removed and bar-background drawing enabled before the bit is
            // set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            View decorView = window.getDecorView();

            // Reads the current bits and changes only one, so other visibility flags survive.
            int systemUiVisibility = decorView.getSystemUiVisibility();
            systemUiVisibility |= 16;

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
        else
        {
            View decorView = window.getDecorView();

            int systemUiVisibility = decorView.getSystemUiVisibility();
            // -17 is the bitwise complement of 16, so this clears exactly the bit set in the other
            // branch.
            systemUiVisibility &= -17;

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void setLightStatusBar(boolean lightStatusBar)
    {
        Window window = this.window;

        if (lightStatusBar)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            View decorView = window.getDecorView();

            int systemUiVisibility = decorView.getSystemUiVisibility();
            systemUiVisibility |= 8192;

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
        else
        {
            View decorView = window.getDecorView();

            int systemUiVisibility = decorView.getSystemUiVisibility();
            // -8193 is the bitwise complement of 8192, clearing only the bit the other branch
            // sets.
            systemUiVisibility &= -8193;

            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }
}
