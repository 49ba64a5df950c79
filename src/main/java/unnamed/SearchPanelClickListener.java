package unnamed;

import android.view.View;

import com.cylazo.ink.SearchPanelInputActivity;

public final class SearchPanelClickListener implements View.OnClickListener {
    final SearchPanelInputActivity activity;

    public SearchPanelClickListener(SearchPanelInputActivity searchpanelinputactivity) {
        activity = searchpanelinputactivity;
    }

    /**
     * A click starts the same search as the keyboard search action.
     */
    @Override
    public final void onClick(View view) {
    	SearchPanelInputActivity.runSearch(activity);
    }
}
