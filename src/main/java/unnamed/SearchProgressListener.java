package unnamed;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchProgressListener implements EditorListener {
	public SearchProgressListener(SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the panel's new input mode for the next search and shows its guide.
	 */
	@Override
	public final void onInputModeChanged(int i) {
		activity.saveSoftInputMode(i);
		SearchActivity.applyGuideMode(activity, i);
	}

	/**
	 * The underline, text size and item events are not used by search and are left empty.
	 */
	@Override
	public final void onUnderlineChanged() {
	}

	@Override
	public final void onTextSizeChanged() {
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
