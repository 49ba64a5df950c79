package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cylazo.ink.SearchPanelInputActivity;

public final class SearchPanelEditorActionListener implements TextView.OnEditorActionListener {
    final SearchPanelInputActivity activity;

    public SearchPanelEditorActionListener(SearchPanelInputActivity searchpanelinputactivity) {
        activity = searchpanelinputactivity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int i, KeyEvent event) {
        boolean flag = false;
        // Only the search action runs the search and returns true; other actions return false so
        // default handling continues.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
        	SearchPanelInputActivity.runSearch(activity);
            flag = true;
        }
        return flag;
    }
}
