/*
 * Starts a search when the editor's search action fires, choosing ink or text by the type of the
 * first item in the search field.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchEditorActionListener implements IntChecker {

	public SearchEditorActionListener(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean check(int actionId) {
		boolean handled = false;
		
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			ItemView itemView = SearchActivity.getSearchEdit(activity).getContent();
			if (itemView.getCount() > 0)
			{
				// A first item of type 0 selects an ink search, and any other type selects a text
				// search.
				if (itemView.getItem(0).getType() == 0) {
					SearchActivity.startSearch(activity, InputType.Ink);
				} else {
					SearchActivity.startSearch(activity, InputType.Text);
				}
			}
			// The action counts as handled even when the field is empty and no search starts.
			handled = true;
		}
		
		return handled;
	}

	final SearchActivity activity;
}
