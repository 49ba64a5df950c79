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

	/**
	 * Rebuilds the filtered lists from the source groups on every progress change.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		SearchActivity.setSearchProgress(activity, progress);

		// If either filtered list is null, only the progress value is stored.
		if (SearchActivity.getFilteredIds(activity) == null || SearchActivity.getFilteredGroups(activity) == null)
			return;

		SearchActivity.getFilteredGroups(activity).clear();
		SearchActivity.getFilteredIds(activity).clear();

		for (int i = 0; i < SearchActivity.getSourceGroups(activity).size(); i++) {
			ArrayList filtered = new ArrayList();

			// An entry with a third value is kept only when that value is at most the threshold.
			// Shorter entries are always kept. Example: with threshold 5, {a,b,4} stays and
			// {a,b,7} is dropped.
			for (int j = 0; j < ((int[][]) SearchActivity.getSourceGroups(activity).get(i)).length; j++)
				if (((int[][]) SearchActivity.getSourceGroups(activity).get(i))[j].length > 2) {
					if (((int[][]) SearchActivity.getSourceGroups(activity).get(i))[j][2] <= SearchActivity.getThreshold(activity)) {
						// The id is compared with the last one appended, so several surviving
						// entries of one memo do not add it repeatedly.
						if (SearchActivity.getFilteredIds(activity).size() == 0
								|| (SearchActivity.getFilteredIds(activity).size() > 0
										&& SearchActivity.getFilteredIds(activity).get(SearchActivity.getFilteredIds(activity).size() - 1) != SearchActivity
												.getMemoIds(activity).get(i))) {
							SearchActivity.getFilteredIds(activity).add((Integer) SearchActivity.getMemoIds(activity).get(i));
						}

						filtered.add(((int[][]) SearchActivity.getSourceGroups(activity).get(i))[j]);
					}
				} else {
					if (SearchActivity.getFilteredIds(activity).size() == 0
							|| (SearchActivity.getFilteredIds(activity).size() > 0
									&& SearchActivity.getFilteredIds(activity).get(SearchActivity.getFilteredIds(activity).size() - 1) != SearchActivity
											.getMemoIds(activity).get(i))) {
						SearchActivity.getFilteredIds(activity).add((Integer) SearchActivity.getMemoIds(activity).get(i));
					}

					filtered.add(((int[][]) SearchActivity.getSourceGroups(activity).get(i))[j]);
				}

			// Memos with no surviving entries get neither a group nor an id, which keeps the
			// filtered groups and ids parallel.
			if (filtered.size() > 0) {
				int[][] group = new int[filtered.size()][3];

				for (int k = 0; k < filtered.size(); k++)
					group[k] = (int[]) filtered.get(k);

				SearchActivity.getFilteredGroups(activity).add(group);
			}
		}

		// -1 is added so the clause built below never has an empty id list.
		if (SearchActivity.getFilteredIds(activity).size() == 0)
			SearchActivity.getFilteredIds(activity).add(Integer.valueOf(-1));

		String where = (new StringBuilder("(")).append(SearchActivity.joinIds(SearchActivity.getFilteredIds(activity))).append(")").toString();

		Cursor memoItem = SearchActivity.getMemoStore(activity).queryMemoSummaries(where, 1);

		SearchActivity.setGridAdapter(activity, (MemoGridAdapter2) SearchActivity.getMemoGridView(activity).getAdapter());

		// An existing adapter gets the new cursor and groups instead of being replaced. With a
		// null cursor, the grid is left unchanged.
		if (memoItem != null) {
			if (SearchActivity.getResultAdapter(activity) == null) {
				SearchActivity.setGridAdapter(activity, new MemoGridAdapter2(activity, memoItem, SearchActivity.getFilteredGroups(activity)));
				SearchActivity.getMemoGridView(activity).setAdapter(SearchActivity.getResultAdapter(activity));
			} else {
				SearchActivity.getResultAdapter(activity).changeCursor(memoItem);
				((MemoGridAdapter2) SearchActivity.getResultAdapter(activity)).setItems(SearchActivity.getFilteredGroups(activity));
				SearchActivity.getResultAdapter(activity).notifyDataSetChanged();
			}
		}
	}

	final SearchActivity activity;
}
