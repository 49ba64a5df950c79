/*
 * Receives string callbacks for the search screen; onString has an empty body, so every string is
 * ignored.
 */
package unnamed;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchStringCallback implements StringListener {
	public SearchStringCallback(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onString(String s) {
	}

	final SearchActivity activity;
}
