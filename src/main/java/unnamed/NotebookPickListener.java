/*
 * Applies a choice from the notebook-picker dialog to the search screen. It reads the picked row
 * from the activity's notebook cursor and rejects a notebook whose directory is gone. Otherwise it
 * records that notebook's id and title, relabels the spinner and rebuilds the options menu.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.SearchActivity;

public final class NotebookPickListener implements DialogInterface.OnClickListener {
	public NotebookPickListener(SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * `which` is the row in the notebook cursor; the id is stored only after checking that
	 * notebook still exists.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SearchActivity.getNotebookCursor(activity).moveToPosition(which);
		int notebookId = SearchActivity.getNotebookCursor(activity).getInt(SearchActivity.getNotebookCursor(activity).getColumnIndex("_id"));

		// A null notebook manager skips the existence check, so the pick is accepted without it.
		if (SearchActivity.getNotebookManager(activity) != null
				&& !SearchActivity.getNotebookManager(activity).hasNotebookDirectory(notebookId)) {
			SearchActivity.getToastCache(activity).getToastForResource(R.string.notebook_not_exist).show();
		} else {
			SearchActivity.setNotebookId(activity, notebookId);
			SearchActivity.setNotebookTitle(activity, SearchActivity.getNotebookCursor(activity).getString(SearchActivity.getNotebookCursor(activity)
				.getColumnIndex("KEY_COVER_TITLE_STRING")));
			SearchActivity.getNotebookSpinner(activity).setText(SearchActivity.getNotebookTitle(activity));

			// Makes the options menu be prepared again with the newly stored notebook id and
			// title.
			activity.invalidateOptionsMenu();
		}
	}

	final SearchActivity activity;
}
