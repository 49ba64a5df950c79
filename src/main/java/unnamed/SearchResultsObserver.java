package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

/**
 * Watches the search input: content enables search and hides history, while empty content disables
 * search and may reopen history.
 */
public final class SearchResultsObserver implements EditorChangeListener {
	public SearchResultsObserver(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onItemInserted(ItemView itemView, int x, int y, int z) {
	}

	@Override
	public void onItemRemoved(ItemView itemView, int x, int y, int z) {
	}

	@Override
	public void onContentChanged(EditableSprite editableSprite) {
		final int count = editableSprite.getCount();
		
		if (count > 0) {
			SearchActivity.getSearchButton(activity).setEnabled(true);
			SearchActivity.hideHistoryPopup(activity);
			SearchActivity.getClearButton(activity).setVisibility(View.VISIBLE);
		} else {
			// An empty change right after a history entry was restored only clears the flag and
			// leaves the buttons as they are.
			if (SearchActivity.isItemSelected(activity)) {
				SearchActivity.setItemSelected(activity, false);
			} else {
				SearchActivity.getSearchButton(activity).setEnabled(false);
				
				SearchActivity.dismissNotebookPopup(activity);
				// History reopens only when both its list and its adapter report entries; the list
				// view is used whenever the popup exists.
				if (SearchActivity.getHistoryPopup(activity) != null 
						&& SearchActivity.getHistoryListView(activity).getCount() > 0
						&& SearchActivity.getHistoryListView(activity).getAdapter() != null 
						&& SearchActivity.getHistoryListView(activity).getAdapter().getCount() > 0) {
					// The popup is shown 100 ms later through the activity handler, not inside
					// this callback.
					SearchActivity.getHandler(activity).postDelayed(new ShowSearchDropDownRunnable(this), 100);
				}
				
				SearchActivity.getClearButton(activity).setVisibility(View.GONE);
			}
		}
	}

	final SearchActivity activity;
}
