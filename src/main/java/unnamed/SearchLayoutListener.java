package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.wasp.cardash_launcher.R;

/**
 * Resizes and shifts the suggestion dropdown to track its anchor on every layout pass.
 */
public final class SearchLayoutListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public SearchLayoutListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onLayoutChange(View _unused0, int _unused1, int _unused2, int _unused3, int _unused4, int _unused5, int _unused6, int _unused7, int _unused8) {
        AutoCompleteTextView dropDown = this.searchView.p;
        View anchor = this.searchView.x;
        // A width of 1 or less means the anchor is not measured yet, so the dropdown keeps its
        // previous size.
        if (anchor.getWidth() > 1) {
            Resources d = this.searchView.getContext().getResources();
            int paddingLeft = searchView.r.getPaddingLeft();
            Rect magic = new Rect();
            // read for their class initialization only; the values are unused
            int layoutFlags = RtlLayoutFlags.value;
            int viewFlags = RtlViewFlags.value;
            boolean isLayoutRtl = searchView.getLayoutDirection() == 1;
            // When M is true, the shift adds the item icon width plus the text padding.
            int offset = searchView.M ? d.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) + d.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) : 0;
            dropDown.getDropDownBackground().getPadding(magic);
            dropDown.setDropDownHorizontalOffset(isLayoutRtl ? -magic.left : paddingLeft - (magic.left + offset));
            // Example in LTR: anchor 400, background padding 8 on each side, offset 0 and
            // paddingLeft 16 give width 400 and a horizontal offset of 8. In RTL the offset is -8.
            dropDown.setDropDownWidth((anchor.getWidth() + magic.left + magic.right + offset) - paddingLeft);
        }
    }
}
