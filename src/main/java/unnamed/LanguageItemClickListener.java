package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.activity.LanguageListActivity;

/**
 * Stores the tapped row as the recognition language and shows its name above the list.
 */
public final class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    final LanguageListActivity activity;

    public LanguageItemClickListener(LanguageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageListActivity.getLanguageManager(activity).setLanguageIndex(position);
        LanguageListActivity.getMyLanguageText(activity).setText(LanguageListActivity.getLanguageManager(activity).getDisplayName());
    }
}
