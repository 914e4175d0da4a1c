/*
 * Layout listener that, on each layout change, sizes and offsets the drop-down of the
 * AutoCompleteTextView in searchView.p to match the width of the view in searchView.x.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.wasp.cardash_launcher.R;

public final class SearchLayoutListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public SearchLayoutListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AutoCompleteTextView dropDown = this.searchView.p;
        View anchor = this.searchView.x;
        // Skipped while that view is 0 or 1 pixels wide.
        if (anchor.getWidth() > 1) {
            Resources resources = this.searchView.getContext().getResources();
            int paddingLeft = searchView.r.getPaddingLeft();
            Rect backgroundPadding = new Rect();
            // read for their class initialization only; the values are unused
            int layoutFlags = RtlLayoutFlags.value;
            int viewFlags = RtlViewFlags.value;
            boolean isLayoutRtl = searchView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // Extra left offset for an icon slot, used only when searchView.M is true; otherwise
            // 0.
            int offset = searchView.M ? resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) + resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) : 0;
            dropDown.getDropDownBackground().getPadding(backgroundPadding);
            // Example, left-to-right, with offset 0, paddingLeft 16, background padding 8 on each
            // side and width 400: the offset is 16 - 8 = 8 and the width is 400 + 8 + 8 - 16 =
            // 400. Right-to-left, the offset is -8.
            dropDown.setDropDownHorizontalOffset(isLayoutRtl ? -backgroundPadding.left : paddingLeft - (backgroundPadding.left + offset));
            dropDown.setDropDownWidth((anchor.getWidth() + backgroundPadding.left + backgroundPadding.right + offset) - paddingLeft);
        }
    }
}
