package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.cylazo.ink.LanguageListActivity;

public final class LanguageListItemClickListener implements AdapterView.OnItemClickListener {
    final LanguageListActivity activity;

    public LanguageListItemClickListener(LanguageListActivity languagelistactivity) {
        activity = languagelistactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Selection must come first so the title shows the name read back for position i.
        LanguageListActivity.getLanguageManager(activity).setLanguageIndex(i);
        String s = LanguageListActivity.getLanguageManager(activity).getDisplayName();
        LanguageListActivity.getTitleView(activity).setText(s);
    }
}
