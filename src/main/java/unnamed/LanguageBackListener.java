package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.LanguageListActivity;

/**
 * A click on the title bar acts the same as the back key on the language list.
 */
public final class LanguageBackListener implements View.OnClickListener {
    final LanguageListActivity activity;

    public LanguageBackListener(LanguageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
