package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cylazo.ink.SearchInputActivity;

public final class SearchInputEditorActionListener implements TextView.OnEditorActionListener {
    final SearchInputActivity activity;

    public SearchInputEditorActionListener(SearchInputActivity searchinputactivity) {
        activity = searchinputactivity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int i, KeyEvent event) {
        boolean flag = false;
        // Returning true consumes the search action, while other actions return false for default
        // handling.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            SearchInputActivity.runSearch(activity);
            flag = true;
        }
        return flag;
    }
}
