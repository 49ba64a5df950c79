package unnamed;

import android.view.View;

import com.cylazo.ink.SearchInputActivity;

public final class SearchInputClickListener implements View.OnClickListener {
    final SearchInputActivity activity;

    public SearchInputClickListener(SearchInputActivity searchinputactivity) {
        activity = searchinputactivity;
    }

    /**
     * A click runs the same search as the keyboard's search action.
     */
    @Override
    public final void onClick(View v) {
        SearchInputActivity.runSearch(activity);
    }
}
