/*
 * Keeps the search screen in step with the search field's content. With content, the clear button
 * is enabled and shown and the history popup is closed. When the field empties, the button is
 * disabled and hidden, the notebook popup is closed and, after 100 ms, the history popup opens if
 * history exists. Insert and remove events are ignored.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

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
			SearchActivity.getClearButton(activity).setEnabled(true);
			SearchActivity.dismissHistoryPopup(activity);
			SearchActivity.getClearButton(activity).setVisibility(View.VISIBLE);
		} else {
			// A set ready flag absorbs exactly one empty-content change: the flag is cleared and
			// nothing else happens.
			if (SearchActivity.isReady(activity)) {
				SearchActivity.setReady(activity, false);
			} else {
				SearchActivity.getClearButton(activity).setEnabled(false);
				
				SearchActivity.dismissNotebookPopup(activity);
				if (SearchActivity.getHistoryPopup(activity) != null 
						&& SearchActivity.getHistoryList(activity).getCount() > 0
						&& SearchActivity.getHistoryList(activity).getAdapter() != null 
						&& SearchActivity.getHistoryList(activity).getAdapter().getCount() > 0) {
					// The runnable reads the activity through this observer, so the popup opens
					// 100 ms later on the message handler's thread.
					SearchActivity.getMessageHandler(activity).postDelayed(new ShowSearchDropDownRunnable(this), 100);
				}
				
				SearchActivity.getClearButton(activity).setVisibility(View.GONE);
			}
		}
	}

	final SearchActivity activity;
}
