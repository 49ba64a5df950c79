/*
 * Opens the search result on screen when the memo view is clicked. It requires mounted external
 * storage, an existing notebook directory and an intact memo file, and shows a toast if one is
 * missing. It then turns the last touch point into a cursor index. When search came from the
 * editor, the index and memo id go back as an OK result; otherwise a new edit screen starts.
 * Either way the search screen finishes.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.activity.SearchActivity;

public final class SearchMemoOpenListener implements View.OnClickListener {
	public SearchMemoOpenListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (!FileUtils.isExternalStorageMounted()) {
			SearchActivity.getToastCache(activity).getToastForResource(R.string.sdcard_not_available).show();
			return;
		}

		// currentIndex must be a valid position in memoIds, or get throws
		// IndexOutOfBoundsException.
		int memoId = ((Integer) SearchActivity.getMemoIds(activity).get(SearchActivity.getCurrentIndex(activity))).intValue();

		int notebookId = SearchActivity.getMemoRecordStore(activity).getNotebookId(memoId);
		if (SearchActivity.getNotebookManager(activity) != null && !SearchActivity.getNotebookManager(activity).hasNotebookDirectory(notebookId)) {
			SearchActivity.getToastCache(activity).getToastForResource(R.string.notebook_not_exist).show();
		} else if (SearchActivity.getMemoRecordStore(activity) != null && !SearchActivity.getMemoRecordStore(activity).isMemoFileIntact(memoId)) {
			SearchActivity.getToastCache(activity).getToastForResource(R.string.memo_not_exist).show();
		} else {
			// Uses the touch position last stored on the activity, so it must be recorded before
			// this click arrives.
			int cursorIdx = SearchActivity.getMemoView(activity).getCursorIndexAt(SearchActivity.getTouchX(activity), SearchActivity.getTouchY(activity));

			if (SearchActivity.isFromEditActivity(activity)) {
				Intent data = new Intent();
				data.putExtra("INTENT_INKEDIT_CURSOR_IDX", cursorIdx);
				data.putExtra("INTENT_MEMO_ID_FROM_SEARCH_ACTIVITY", memoId);
				activity.setResult(-1, data);
			} else {
				Intent intent = new Intent(activity, MemoEditActivity.class);
				intent.putExtra("INTENT_INKEDIT_CURSOR_IDX", cursorIdx);
				intent.putExtra("INTENT_NOTEBOOK_ID", notebookId);
				intent.putExtra("INTENT_MEMO_ID", memoId);
				intent.putExtra("INTENT_LOADING_TO_EDIT", true);
				// Called before startActivity; finish follows in both branches below.
				SearchActivity.releaseActivityResources(activity);
				activity.startActivity(intent);
			}

			activity.finish();
		}
	}

	final SearchActivity activity;
}
