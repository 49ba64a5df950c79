/*
 * Refilters the search matches whenever the accuracy seek bar moves. Each entry of the
 * getNotebookTitles list is an int[][] of match rows, matched by index to memoIds. Rows whose
 * third value exceeds the accuracy are dropped, and the rest are regrouped into notebookIds. Ids
 * of memos that still have rows go into matchIds. These ids select the memo summaries for the
 * result grid's cursor.
 */
package unnamed;

import android.database.Cursor;
import android.widget.SeekBar;

import com.cylazo.dionote.activity.SearchActivity;

import java.util.ArrayList;

public final class SearchSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public SearchSeekBarListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		SearchActivity.setAccuracy(activity, progress);

		// Accuracy is saved even when there are no results yet to filter.
		if (SearchActivity.getMatchIds(activity) == null || SearchActivity.getNotebookIds(activity) == null)
			return;

		SearchActivity.getNotebookIds(activity).clear();
		SearchActivity.getMatchIds(activity).clear();

		for (int i = 0; i < SearchActivity.getNotebookTitles(activity).size(); i++) {
			ArrayList filtered = new ArrayList();

			for (int j = 0; j < ((int[][]) SearchActivity.getNotebookTitles(activity).get(i)).length; j++)
				if (((int[][]) SearchActivity.getNotebookTitles(activity).get(i))[j].length > 2) {
					// Example: with accuracy 40, a row {a, b, 35} is kept and {a, b, 55} is
					// dropped.
					if (((int[][]) SearchActivity.getNotebookTitles(activity).get(i))[j][2] <= SearchActivity.getAccuracy(activity)) {
						// After the first kept row of entry i, the last matchIds element is that
						// same memo id object, so each entry adds its id at most once.
						if (SearchActivity.getMatchIds(activity).size() == 0
								|| (SearchActivity.getMatchIds(activity).size() > 0
										&& SearchActivity.getMatchIds(activity).get(SearchActivity.getMatchIds(activity).size() - 1) != SearchActivity
												.getMemoIds(activity).get(i))) {
							SearchActivity.getMatchIds(activity).add((Integer) SearchActivity.getMemoIds(activity).get(i));
						}

						filtered.add(((int[][]) SearchActivity.getNotebookTitles(activity).get(i))[j]);
					}
				} else {
					if (SearchActivity.getMatchIds(activity).size() == 0
							|| (SearchActivity.getMatchIds(activity).size() > 0
									&& SearchActivity.getMatchIds(activity).get(SearchActivity.getMatchIds(activity).size() - 1) != SearchActivity
											.getMemoIds(activity).get(i))) {
						SearchActivity.getMatchIds(activity).add((Integer) SearchActivity.getMemoIds(activity).get(i));
					}

					filtered.add(((int[][]) SearchActivity.getNotebookTitles(activity).get(i))[j]);
				}

			if (filtered.size() > 0) {
				// The inner arrays allocated here are all replaced by the kept rows, which keep
				// their own lengths.
				int[][] group = new int[filtered.size()][3];

				for (int k = 0; k < filtered.size(); k++)
					group[k] = (int[]) filtered.get(k);

				SearchActivity.getNotebookIds(activity).add(group);
			}
		}

		// If no id survives, -1 is added so the selection list built below still has one element.
		if (SearchActivity.getMatchIds(activity).size() == 0)
			SearchActivity.getMatchIds(activity).add(Integer.valueOf(-1));

		String where = (new StringBuilder("(")).append(SearchActivity.buildSelectionString(SearchActivity.getMatchIds(activity))).append(")").toString();

		Cursor memoItem = SearchActivity.getMemoRecordStore(activity).queryMemoSummaries(where, 1);

		// Reads the grid's current adapter so that an existing one is reused rather than replaced.
		SearchActivity.setThumbnailAdapter(activity, (SearchResultGridAdapter) SearchActivity.getResultGrid(activity).getAdapter());

		// A null cursor leaves the grid as it was, even though the match lists were rebuilt.
		if (memoItem != null) {
			if (SearchActivity.getThumbnailAdapter(activity) == null) {
				SearchActivity.setThumbnailAdapter(activity, new SearchResultGridAdapter(activity, memoItem, SearchActivity.getNotebookIds(activity)));
				SearchActivity.getResultGrid(activity).setAdapter(SearchActivity.getThumbnailAdapter(activity));
			} else {
				SearchActivity.getThumbnailAdapter(activity).changeCursor(memoItem);
				((SearchResultGridAdapter) SearchActivity.getThumbnailAdapter(activity)).setItems(SearchActivity.getNotebookIds(activity));
				SearchActivity.getThumbnailAdapter(activity).notifyDataSetChanged();
			}
		}
	}

	final SearchActivity activity;
}
