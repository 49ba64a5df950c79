/*
 * Handles clicks on the search screen's close, clear, previous, next and cancel-search buttons.
 * Previous and next keep currentPosition within 0 to memoCount-1 and disable the arrow at either
 * end. They move the memo view's match highlight and post message 12295. Cancel-search hides the
 * keyboard, clears the results, reopens the history drop-down when it has entries and posts
 * message 12292.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchNavigationListener implements View.OnClickListener {
	public SearchNavigationListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (view == SearchActivity.getCloseButton(activity)) {
			// An OK result is set only when search was opened from the editor; otherwise finishing
			// sets no result.
			if (SearchActivity.isFromEditActivity(activity))
				activity.setResult(-1);

			activity.finish();
		} else if (view == SearchActivity.getClearButton(activity)) {
			SearchActivity.getClearButton(activity).setEnabled(false);
			SearchActivity.getSearchEdit(activity).toggleSoftInput();
		} else if (view == SearchActivity.getMovePrevButton(activity) || view == SearchActivity.getMoveNextButton(activity)) {
			if (view == SearchActivity.getMovePrevButton(activity)) {
				if (SearchActivity.getCurrentPosition(activity) > 0) {
					SearchActivity.setCurrentPosition(activity, SearchActivity.getCurrentPosition(activity) - 1);
					SearchActivity.getMoveNextButton(activity).setEnabled(true);

					// Example: stepping from position 1 to 0 disables Previous, since no earlier
					// match exists.
					if (SearchActivity.getCurrentPosition(activity) == 0)
						SearchActivity.getMovePrevButton(activity).setEnabled(false);

					SearchActivity.getMemoView(activity).prevMatch();
					SearchActivity.getMessageHandler(activity).sendEmptyMessage(12295);
				}
			} else if (view == SearchActivity.getMoveNextButton(activity)
					&& SearchActivity.getCurrentPosition(activity) < SearchActivity.getMemoCount(activity) - 1) {
				SearchActivity.setCurrentPosition(activity, SearchActivity.getCurrentPosition(activity) + 1);
				SearchActivity.getMovePrevButton(activity).setEnabled(true);

				// Example: with memoCount 3, stepping from position 1 to 2 disables Next.
				if (SearchActivity.getCurrentPosition(activity) >= SearchActivity.getMemoCount(activity) - 1)
					SearchActivity.getMoveNextButton(activity).setEnabled(false);

				SearchActivity.getMemoView(activity).nextMatch();
				SearchActivity.getMessageHandler(activity).sendEmptyMessage(12295);
			}

			// Runs for both arrows even when the position was already at an end and nothing moved.
			SearchActivity.updateCurrentMemoIndex(activity);
		} else if (view == SearchActivity.getSearchCancelButton(activity)) {
			SearchActivity.getSearchEdit(activity).toggleSoftInput();
			SearchActivity.getClearButton(activity).setEnabled(true);
			SearchActivity.clearSearchResults(activity);

			// The drop-down is reopened only if it exists, is not showing and its list adapter has
			// at least one entry.
			if (SearchActivity.getHistoryPopup(activity) != null && !SearchActivity.getHistoryPopup(activity).isShowing()
					&& SearchActivity.getHistoryList(activity) != null && SearchActivity.getHistoryList(activity).getAdapter() != null
					&& SearchActivity.getHistoryList(activity).getAdapter().getCount() > 0) {
				SearchActivity.getHistoryPopup(activity).showAsDropDown(SearchActivity.getSearchEdit(activity), -7, 0);
			}

			SearchActivity.getSearchCancelButton(activity).setVisibility(View.GONE);
			SearchActivity.getMessageHandler(activity).sendEmptyMessage(12292);
		}
	}

	final SearchActivity activity;
}
