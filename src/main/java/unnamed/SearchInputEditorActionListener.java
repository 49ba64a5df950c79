package unnamed;

import android.view.KeyEvent;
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
        // 3 is IME_ACTION_SEARCH; returning true consumes it, while other actions return false for
        // default handling.
        if (i == 3) {
            SearchInputActivity.runSearch(activity);
            flag = true;
        }
        return flag;
    }
}
