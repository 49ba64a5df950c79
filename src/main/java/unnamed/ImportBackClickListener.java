package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.ImportMemoList;

/**
 * The title bar's back area closes the list without a result.
 */
public final class ImportBackClickListener implements View.OnClickListener {
    final ImportMemoList activity;

    public ImportBackClickListener(ImportMemoList activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
