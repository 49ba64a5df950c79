/*
 * Stops a live search worker when the search dialog is cancelled and then resets the activity's
 * search state; with no live worker it does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchCancelListener implements DialogInterface.OnCancelListener {
	public SearchCancelListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (SearchActivity.getSearchWorker(activity) != null && SearchActivity.getSearchWorker(activity).isAlive()) {
			SearchActivity.getSearchWorker(activity).interrupt();
			// The worker's memo loop and its 12291 message both test this flag, so clearing it
			// ends the search without 12291.
			SearchActivity.getSearchWorker(activity).setRunning(false);

			SearchActivity.resetSearchState(activity);
		}
	}

	final SearchActivity activity;
}
