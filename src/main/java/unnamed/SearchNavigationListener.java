package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchNavigationListener implements View.OnClickListener {
	public SearchNavigationListener(SearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * The prev and next buttons keep the current match index within 0 to matchCount-1. Each button
	 * is disabled once the index reaches its end.
	 */
	@Override
	public final void onClick(View view) {
		if (view == SearchActivity.getCloseButton(activity)) {
			// -1 is RESULT_OK and is set only when the activity was started for a result.
			if (SearchActivity.isForResult(activity))
				activity.setResult(-1);

			activity.finish();
		} else if (view == SearchActivity.getSearchButton(activity)) {
			// Disabled until the overlay is tapped, which enables it again.
			SearchActivity.getSearchButton(activity).setEnabled(false);
			SearchActivity.getSearchInput(activity).toggleSoftInput();
		} else if (view == SearchActivity.getPrevButton(activity) || view == SearchActivity.getNextButton(activity)) {
			if (view == SearchActivity.getPrevButton(activity)) {
				// Example: with 3 matches at index 1, prev moves to 0 and disables prev. Next
				// would move to 2 and disable next.
				if (SearchActivity.getCurrentMatchIndex(activity) > 0) {
					SearchActivity.setCurrentMatchIndex(activity, SearchActivity.getCurrentMatchIndex(activity) - 1);
					SearchActivity.getNextButton(activity).setEnabled(true);

					if (SearchActivity.getCurrentMatchIndex(activity) == 0)
						SearchActivity.getPrevButton(activity).setEnabled(false);

					SearchActivity.getResultView(activity).prevMatch();
					SearchActivity.getHandler(activity).sendEmptyMessage(12295);
				}
			} else if (view == SearchActivity.getNextButton(activity)
					&& SearchActivity.getCurrentMatchIndex(activity) < SearchActivity.getMatchCount(activity) - 1) {
				SearchActivity.setCurrentMatchIndex(activity, SearchActivity.getCurrentMatchIndex(activity) + 1);
				SearchActivity.getPrevButton(activity).setEnabled(true);

				if (SearchActivity.getCurrentMatchIndex(activity) >= SearchActivity.getMatchCount(activity) - 1)
					SearchActivity.getNextButton(activity).setEnabled(false);

				SearchActivity.getResultView(activity).nextMatch();
				SearchActivity.getHandler(activity).sendEmptyMessage(12295);
			}

			// Runs even when the index did not move.
			SearchActivity.refreshNavigation(activity);
		} else if (view == SearchActivity.getSearchOverlay(activity)) {
			SearchActivity.getSearchInput(activity).toggleSoftInput();
			SearchActivity.getSearchButton(activity).setEnabled(true);
			SearchActivity.clearSearchFocus(activity);

			// The suggestion popup is reopened only if it is hidden and the list has at least one
			// item; -7 shifts it left of the input.
			if (SearchActivity.getSuggestionPopup(activity) != null && !SearchActivity.getSuggestionPopup(activity).isShowing()
					&& SearchActivity.getSuggestionList(activity) != null && SearchActivity.getSuggestionList(activity).getAdapter() != null
					&& SearchActivity.getSuggestionList(activity).getAdapter().getCount() > 0) {
				SearchActivity.getSuggestionPopup(activity).showAsDropDown(SearchActivity.getSearchInput(activity), -7, 0);
			}

			SearchActivity.getSearchOverlay(activity).setVisibility(8);
			SearchActivity.getHandler(activity).sendEmptyMessage(12292);
		}
	}

	final SearchActivity activity;
}
