/*
 * run clears the activity's item list. In ink mode it gathers the notebook's memo ids and matches
 * the ink against them, stopping early if nothing matches. It then finds the selected notebook in
 * the notebook cursor and reads each memo's record file. Memos with ink or text matches are
 * collected into one SearchQuery added to the items. running starts false, so setRunning(true) is
 * needed before start(), or the scan returns without posting messages.
 */
package unnamed;

import android.database.Cursor;

import com.cylazo.dionote.activity.SearchActivity;

import java.util.ArrayList;

/**
 * Background thread that searches the memos of the selected notebook for ink
 * or text matches and posts the results to the activity's handler.
 */

final public class SearchWorkerThread extends Thread {

	public SearchWorkerThread(SearchActivity activity, InputType mode, String keyword) {
		super();
		this.query = null;
		this.activity = activity;
		this.mode = mode;
		this.query = keyword;
	}

	@Override
	public final void run() {
		SearchActivity.getItems(activity).clear();

		if (mode == InputType.Ink) {
			int notebookId = SearchActivity.getNotebookId(activity);
			MemoRecordStore memoStore = SearchActivity.getMemoRecordStore(activity);
			ArrayList ids = new ArrayList();
			String[] projection = { "_id", "KEY_MEMO_TITLE" };
			// Memos whose KEY_IS_DELETED_MEMO is null count as not deleted, as do those with '0'.
			String selection = "(KEY_NOTEBOOK_ID='" + notebookId
					+ "') AND (KEY_MEMO_TYPE='0') AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
			Cursor memoCursor = memoStore.contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, selection, null, null);
			if (memoCursor != null) {
				if (memoCursor.moveToFirst()) {
					do {
						ids.add(Integer.valueOf(memoCursor.getInt(0)));
					} while (memoCursor.moveToNext());
				}
				memoCursor.close();
			}
			memoIds = ids;

			matches = InkSearchUtils.searchMemos(SearchActivity.getNotebookId(activity), memoIds, SearchActivity.getSearchEdit(activity));
			// A null or empty ink match list ends the search before any record file is read.
			if (matches == null || matches.isEmpty())
				try {
					SearchActivity.getMessageHandler(activity).sendEmptyMessage(12290);

					if (running) {
						running = false;
						SearchActivity.getMessageHandler(activity).sendEmptyMessage(12291);
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		Cursor cursor = SearchActivity.getNotebookManager(activity).queryNotebooks(4);
		if (cursor != null) {
			// Checked once before the scan; a worker whose flag is false closes the cursor and
			// returns without posting.
			if (!running) {
				cursor.close();
				return;
			}

			for (boolean moveToFirst = cursor.moveToFirst(); moveToFirst; moveToFirst = cursor.moveToNext()) {
				int id = cursor.getInt(ColumnIndexes.idIndex);
				// Only the selected notebook's row is processed, but the loop still visits every
				// row of the cursor.
				if (SearchActivity.getNotebookId(activity) == id) {
					ArrayList notebookMemos = SearchActivity.getMemoRecordStore(activity).listNotebookMemos(id);

					SearchQuery searchData = new SearchQuery();
					// running is tested before each memo, so a cancel takes effect after the memo
					// being read.
					for (int j = 0; j < notebookMemos.size() && running; j++) {

						MemoContent content = FileUtils.readRecordFile(((MemoItem) notebookMemos.get(j)).getSavedFilePath());
						// A missing record or null data leaves result null, so that memo is
						// skipped.
						byte[] data = (content != null && content.data != null) ? content.data : null;

						int[][] result = null;

						if (data != null && data.length > 0) {
							// Text mode with a null query, or any mode other than Ink or Text,
							// gives no result.
							if (mode == InputType.Ink)
								result = InkSearchUtils.buildHighlightRanges(matches, ((MemoItem) notebookMemos.get(j)).id, data);
							else if (mode == InputType.Text && query != null)
								result = TextPositions.findTextPositions(query, data);
						}

						if (result != null) {
							// While id is still -1, the first matched memo copies in the
							// notebook's id, cover image type and cover title.
							if (searchData.id == -1) {
								searchData.id = id;
								searchData.type = cursor.getInt(ColumnIndexes.coverImageTypeIndex);
								searchData.keyword = cursor.getString(ColumnIndexes.coverTitleIndex);
							}
							searchData.matches.add(new DrawingData(((MemoItem) notebookMemos.get(j)).id, result));
						}
					}

					// A notebook with no matching memo adds nothing to the items.
					if (searchData.id != -1) {
						if (searchData.matches.size() > 0) {
							SearchActivity.getItems(activity).add(searchData);
						}
					}
				}

			}

			cursor.close();
		}

		try {
			SearchActivity.getMessageHandler(activity).sendEmptyMessage(12290);

			// 12291 follows 12290 only if no cancel has cleared the flag; clearing it here keeps
			// it from being sent again.
			if (running) {
				running = false;
				SearchActivity.getMessageHandler(activity).sendEmptyMessage(12291);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	public final boolean isRunning() {
		return running;
	}

	public static InputType getMode(SearchWorkerThread t) {
		return t.mode;
	}

	final SearchActivity activity;
	private InputType mode;
	/**
	 * volatile so that a setRunning(false) from another thread is seen by the loop in run.
	 */
	private volatile boolean running;
	private String query;
	/**
	 * Set only in ink mode, where it supplies the highlight ranges for each memo.
	 */
	private SearchResultList matches;
	private ArrayList memoIds;
}
