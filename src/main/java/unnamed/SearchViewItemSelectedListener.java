/*
 * Relays item selections from an AdapterView to the held SearchView by passing the selected
 * position to its h method; clearing the selection triggers nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class SearchViewItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SearchView searchView;

    public SearchViewItemSelectedListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.searchView.h(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
