/*
 * Restarts the activity's scroll timer whenever a list or grid reports a visible window that
 * differs from the last one seen. A separate remembered window is kept for the large-notebook
 * list, the small-notebook list and any view that is not a ListView.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.ListView;

import com.cylazo.dionote.activity.NotebookCollection;

public final class NotebookScrollListener implements
		android.widget.AbsListView.OnScrollListener {
	public NotebookScrollListener(NotebookCollection activity) {
		super();
		this.activity = activity;
		
		largeFirstVisible = largeLastVisible = smallFirstVisible = smallLastVisible = otherFirstVisible = otherLastVisible = 0;
		// The Last fields start at -1, so the first report with visible items always differs from
		// the stored window and starts the timer.
		largeLastVisible = smallLastVisible = otherLastVisible = -1;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Reports with nothing visible are ignored and leave the stored window untouched.
		if (visibleItemCount <= 0) {
			return;
		}

		int visibleLast = -1;
		int visibleFirst = 0;
		
		// A ListView in MEMO mode matches neither branch, so the locals keep -1 and 0. Because
		// visibleItemCount is positive, the timer then restarts on every call and nothing is
		// stored.
		if (view instanceof ListView) {
			if (NotebookCollection.getViewMode(activity) == NotebookViewType.NOTEBOOK_LARGE) {
				visibleFirst = largeFirstVisible;
				visibleLast = largeLastVisible;
			} else if (NotebookCollection.getViewMode(activity) == NotebookViewType.NOTEBOOK_SMALL) {
				visibleFirst = smallFirstVisible;
				visibleLast = smallLastVisible;
			}
		} else {
			visibleFirst = otherFirstVisible;
			visibleLast = otherLastVisible;
		}

		// Only refresh when the visible range differs from the last one seen for this view type
		if ((visibleLast != firstVisibleItem) || (visibleFirst != visibleItemCount)) {
			// Cancelling before starting makes each change restart the timer instead of adding a
			// second one.
			NotebookCollection.cancelScrollTimer(activity, view);
			NotebookCollection.startScrollTimer(activity, view);

			if (view instanceof ListView) {
				if (NotebookCollection.getViewMode(activity) == NotebookViewType.NOTEBOOK_LARGE) {
					// The First fields hold the visible item count and the Last fields the first
					// visible position, matching the comparison above. E.g. after a report of 0
					// and 5, a repeat of 0 and 5 leaves the running timer alone.
					largeFirstVisible = visibleItemCount;
					largeLastVisible = firstVisibleItem;
				} else if (NotebookCollection.getViewMode(activity) == NotebookViewType.NOTEBOOK_SMALL) {
					smallFirstVisible = visibleItemCount;
					smallLastVisible = firstVisibleItem;
				}
			} else {
				otherFirstVisible = visibleItemCount;
				otherLastVisible = firstVisibleItem;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	final NotebookCollection activity;
	
	private int largeFirstVisible;
	private int largeLastVisible;
	private int smallFirstVisible;
	private int smallLastVisible;
	private int otherFirstVisible;
	private int otherLastVisible;
}
