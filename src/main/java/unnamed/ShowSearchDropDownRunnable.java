/*
 * Shows the search history popup under the search edit field, 7 pixels to the left, reaching the
 * activity through the observer that posted it.
 */
package unnamed;

import com.cylazo.dionote.activity.SearchActivity;

final class ShowSearchDropDownRunnable implements Runnable {
	public ShowSearchDropDownRunnable(SearchResultsObserver observer) {
		super();
		this.observer = observer;
	}
	
	@Override
	public void run() {
		SearchActivity.getHistoryPopup(observer.activity).showAsDropDown(SearchActivity.getSearchEdit(observer.activity), -7, 0);
	}

	final SearchResultsObserver observer;
}
