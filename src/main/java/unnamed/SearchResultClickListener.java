/*
 * Selects the tapped search-result group. It stores the position as the found index, restarts
 * navigation at position 0, sets memoCount to the number of match rows in that group's int[][] and
 * refreshes the results.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	public SearchResultClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		SearchActivity.setFoundIndex(activity, i);
		SearchActivity.setCurrentPosition(activity, 0);
		SearchActivity.setMemoCount(activity, ((int[][]) SearchActivity.getNotebookIds(activity).get(i)).length);
		SearchActivity.refreshSearchResults(activity);
	}

	final SearchActivity activity;
}
