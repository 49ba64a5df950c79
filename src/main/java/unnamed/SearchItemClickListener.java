/*
 * Handles a pick in the notebook popup on the search screen by reading the notebook row at the
 * given position from the activity's notebook cursor. That notebook's id and cover title become
 * the search scope, the spinner text is updated and old results are cleared. Without mounted
 * storage, or for a notebook the manager no longer has, a toast is shown and the popup closes
 * instead. Deletions are ignored.
 */
package unnamed;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.SearchActivity;

public final class SearchItemClickListener implements SearchHistoryListener {
	
	public SearchItemClickListener(SearchActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int position) {
		if (!FileUtils.isExternalStorageMounted()) {
			SearchActivity.getToastCache(activity).getToastForResource(R.string.sdcard_not_available).show();
			SearchActivity.dismissNotebookPopup(activity);
		} else {
			// The notebook id is stored only after checking that the notebook still exists.
			SearchActivity.getNotebookCursor(activity).moveToPosition(position);
			// Columns are found by name, so the cursor must include _id and
			// KEY_COVER_TITLE_STRING.
			int notebookId = SearchActivity.getNotebookCursor(activity).getInt(SearchActivity.getNotebookCursor(activity).getColumnIndex("_id"));
			
			if(SearchActivity.getNotebookManager(activity) != null && SearchActivity.getNotebookManager(activity).getNotebook(notebookId) == null) {
				SearchActivity.getToastCache(activity).getToastForResource(R.string.notebook_not_exist).show();
				SearchActivity.dismissNotebookPopup(activity);
			} else {
				SearchActivity.setNotebookId(activity, notebookId);
				String title = SearchActivity.getNotebookCursor(activity).getString(SearchActivity.getNotebookCursor(activity).getColumnIndex("KEY_COVER_TITLE_STRING"));
				SearchActivity.setNotebookTitle(activity, title);
				SearchActivity.getNotebookSpinner(activity).setText(SearchActivity.getNotebookTitle(activity));
				
				SearchActivity.dismissNotebookPopup(activity);
				// Results are cleared once the scope changes to the newly chosen notebook.
				SearchActivity.clearSearchResults(activity);
			}	
		}
	}
	
	@Override
	public void onItemDeleted(int id) {	}

	final SearchActivity activity;
}
