/*
 * Opens the notebook picker popup below the clicked view unless the popup is missing, already
 * showing, or the notebook list is empty.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchDropDownShowListener implements
		android.view.View.OnClickListener {

	public SearchDropDownShowListener(SearchActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (SearchActivity.getNotebookPopup(activity) == null || SearchActivity.getNotebookPopup(activity).isShowing() || SearchActivity.getNotebookList(activity).getAdapter().getCount() <= 0) 
			return;
		// While the memo layout is gone, the search bar is made visible first. The current input
		// mode is then saved before the popup opens.
		if (SearchActivity.getMemoLayout(activity).getVisibility() == View.GONE) {
			if (SearchActivity.getSearchEdit(activity).getVisibility() == View.GONE) {
				SearchActivity.toggleSearchBar(activity);
			}
			SearchActivity.setSavedMode(activity, SearchActivity.getInputPanel(activity).getInputMode());
		}
		SearchActivity.getNotebookPopup(activity).showAsDropDown(v, -7, 0);
	}
	
	final SearchActivity activity;

}
