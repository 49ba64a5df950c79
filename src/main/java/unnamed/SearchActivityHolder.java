package unnamed;

import com.cylazo.dionote.activity.SearchActivity;

/**
 * Holds a reference to the search activity.
 */
public final class SearchActivityHolder implements ActivityCallback {
	/**
	 * Only stores the activity; nothing else happens on construction.
	 */
	public SearchActivityHolder(SearchActivity activity) {
		this.activity = activity;
	}

	final SearchActivity activity;
}
