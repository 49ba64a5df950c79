/*
 * On click, drops the search history popup below the clicked view when the search field is empty
 * and the history list has entries, then shows the input panel if there is one.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchDropDownClickListener implements View.OnClickListener {
	public SearchDropDownClickListener(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		if (SearchActivity.getHistoryPopup(activity) != null) {
			if( SearchActivity.getSearchEdit(activity).getContentLength() <= 0
					 && SearchActivity.getHistoryList(activity) != null
					 && SearchActivity.getHistoryList(activity).getAdapter() != null && SearchActivity.getHistoryList(activity).getAdapter().getCount() > 0) {
				// The -7 pixel x offset shifts the popup slightly left of the anchor's left edge.
				SearchActivity.getHistoryPopup(activity).showAsDropDown(v, -7, 0);
			}
		}
		// The input panel is shown even when the popup stays closed.
		if(SearchActivity.getInputPanel(activity) != null) {
			SearchActivity.getInputPanel(activity).showInputPanel();
		}
	}

	final SearchActivity activity;
}
