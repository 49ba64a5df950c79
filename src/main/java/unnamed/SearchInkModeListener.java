package unnamed;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchInkModeListener implements InkModeCallback {
	public SearchInkModeListener(SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * The panel's search button starts an ink search.
	 */
	@Override
	public final void onSearch() {
		SearchActivity.startSearch(activity, InputType.Ink);
	}

	final SearchActivity activity;
}
