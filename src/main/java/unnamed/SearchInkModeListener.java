package unnamed;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchInkModeListener implements InkModeCallback {
	public SearchInkModeListener(SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * Switches the search view to ink input.
	 */
	@Override
	public final void onSearch() {
		SearchActivity.setViewMode(activity, InputType.Ink);
	}

	final SearchActivity activity;
}
