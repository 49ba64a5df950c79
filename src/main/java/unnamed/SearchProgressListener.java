package unnamed;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchProgressListener implements EditorListener {
	public SearchProgressListener(SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * Mirrors the new page into both the search position and the page index.
	 */
	@Override
	public final void onPageChanged(int i) {
		activity.saveSoftInputMode(i);
		SearchActivity.applyGuideMode(activity, i);
	}

	/**
	 * The edit and item events are not used by search and are left empty.
	 */
	@Override
	public final void onEditStarted() {
	}

	@Override
	public final void onEditFinished() {
	}

	@Override
	public final void onItemRemoved(int i) {
	}

	@Override
	public final void onItemAdded(int i) {
	}

	@Override
	public final void onItemUpdated(int i) {
	}

	final SearchActivity activity;
}
