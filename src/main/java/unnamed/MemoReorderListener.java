/*
 * Reorders memo thumbnails by dragging. A long press records the start position, and each drag
 * step adds +1 or -1 to moveCount within the gallery bounds. An adapter change then commits the
 * move. The commit shifts the indexes of the memos in between by one using raw SQL, writes the
 * moved memo's new index through the content resolver, reloads the sorted list and selects the
 * memo at its new spot. position and moveCount are shared by all three callbacks.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.SpinnerAdapter;

import com.cylazo.dionote.activity.MemoEditActivity;

import java.util.ArrayList;

public final class MemoReorderListener implements PreviewListener {

	final MemoEditActivity activity;

	/**
	 * Thumbnail adapter taken from the gallery at commit time; when the cast yields null, it is
	 * rebuilt from the store.
	 */
	private MemoThumbnailAdapter adapter;

	// 드래그된 아이템의 오리지널 포지션 변수
	private int position;
	// 드래그된 간격 변수
	private int moveCount;

	public MemoReorderListener(MemoEditActivity activity) {
		this.activity = activity;
		// With position -1 and moveCount 0, the bound check in onAdapterChanged fails, so an
		// adapter change with no drag commits nothing.
		this.position = -1;
		this.moveCount = 0;
	}

	@Override
	public final void onAdapterChanged(SpinnerAdapter adapterView) {
		// Commits only when position + moveCount lies in 0..count-1. For example, start 2 with
		// moveCount 3 over 5 items gives 5, which is out of range, so nothing is written.
		if (this.position + this.moveCount >= 0
				&& this.position + this.moveCount <= adapterView.getCount() - 1) {
			adapter = (MemoThumbnailAdapter) adapterView;
			if (this.position + this.moveCount < 0) {
				this.moveCount -= this.position + this.moveCount;
			} else {
				if (this.position + this.moveCount > adapterView.getCount() - 1) {
					this.moveCount -= adapterView.getCount() - 1;
				}
			}
			// A null adapter is rebuilt from the notebook's memos in sort order 1 and installed on
			// the gallery before it is read.
			if (adapter == null) {
				Context context = this.activity.getApplicationContext();
				MemoRecordStore store = MemoEditActivity.getMemoStore(this.activity);
				int notebookId = MemoEditActivity.getNotebookId(this.activity);
				MemoEditActivity.getMemoStore(this.activity);
				ArrayList memos = store.listMemosSorted(notebookId,
						MemoRecordStore.getSortOrder(1));
				this.adapter = new MemoThumbnailAdapter(context, memos);
				MemoEditActivity.getThumbnailGallery(this.activity)
						.setAdapter(this.adapter);
			}
			// The move is based on the memo's stored index, not its gallery position. For example,
			// index 7 with moveCount -2 gives newIndex 5.
			int itemIndex = ((MemoItem) this.adapter.getItem(this.position)).index;
			MemoRecordStore recordStore = MemoEditActivity.getMemoStore(this.activity);
			int notebook = MemoEditActivity.getNotebookId(this.activity);
			int newIndex = this.moveCount + itemIndex;
			int oldIndex = itemIndex;
			if (oldIndex != newIndex) {
				// The moved memo's row id is looked up before the shift. After a downward shift
				// another memo also holds oldIndex, so looking it up later could find that memo
				// instead.
				int memoId = recordStore.findMemoByIndex(oldIndex, notebook);
				StringBuilder query;
				// shift the memos between the old and the new index by one
				if (newIndex < oldIndex) {
					// Moving up: memos from newIndex to oldIndex-1 go up by one. For example, old
					// 5 and new 2 turns indexes 2, 3, 4 into 3, 4, 5, which frees index 2.
					query = new StringBuilder(
							String.valueOf("UPDATE MemoRecord"))
							.append(" SET ")
							.append("KEY_MEMO_INDEX")
							.append("=")
							.append("KEY_MEMO_INDEX")
							.append("+1")
							.append(" WHERE ")
							.append("KEY_NOTEBOOK_ID")
							.append("=\'").append(notebook).append("\'")
							.append(" AND ")
							.append("KEY_MEMO_INDEX").append(">=")
							.append(newIndex).append(" AND ")
							.append("KEY_MEMO_INDEX").append("<")
							.append(oldIndex);
				} else {
					// Moving down: memos after oldIndex up to newIndex go down by one. For
					// example, old 2 and new 5 turns indexes 3, 4, 5 into 2, 3, 4, which frees
					// index 5.
					query = new StringBuilder(
							String.valueOf("UPDATE MemoRecord"))
							.append(" SET ")
							.append("KEY_MEMO_INDEX")
							.append("=")
							.append("KEY_MEMO_INDEX")
							.append("-1")
							.append(" WHERE ")
							.append("KEY_NOTEBOOK_ID")
							.append("=\'").append(notebook).append("\'")
							.append(" AND ")
							.append("KEY_MEMO_INDEX").append(">")
							.append(oldIndex).append(" AND ")
							.append("KEY_MEMO_INDEX").append("<=")
							.append(newIndex);
				}

				// The shift runs straight on the database. The moved memo's own index is then
				// written through the content resolver at its row URI, using the id found before
				// the shift.
				recordStore.db.execSQL(query.toString());
				Uri memoUri = ContentUris
						.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);
				ContentValues values = new ContentValues();
				if (newIndex != -1) {
					values.put("KEY_MEMO_INDEX", Integer.valueOf(newIndex));
				}

				recordStore.contentResolver.update(memoUri, values, null, null);
			}

			// The adapter is refilled from the store so the gallery order matches the rewritten
			// indexes.
			this.adapter.clear();
			MemoRecordStore reloadStore = MemoEditActivity.getMemoStore(this.activity);
			int reloadNotebookId = MemoEditActivity.getNotebookId(this.activity);
			MemoEditActivity.getMemoStore(this.activity);
			ArrayList reloaded = reloadStore.listMemosSorted(reloadNotebookId,
					MemoRecordStore.getSortOrder(1));
			this.adapter.addAll(reloaded);
			this.adapter.notifyDataSetChanged();
			// Selection follows the moved item to start + moveCount. For example, 1 + 2 selects
			// position 3 in the gallery, in the activity and as the current memo.
			int startPosition = this.position;
			int newPosition = startPosition + this.moveCount;
			MemoEditActivity.getThumbnailGallery(this.activity).setSelection(newPosition);
			this.activity.setSelectedPosition(newPosition);
			MemoEditActivity.setCurrentMemo(this.activity,
					((MemoItem) this.adapter.getItem(newPosition)));
			// When a current memo is set, its content is loaded asynchronously starting from page
			// 0, and the memo view is tagged with the new position.
			if (MemoEditActivity.getCurrentMemo(this.activity) != null) {
				new LoadMemoAdapterTask(this.activity)
						.execute(new Boolean[] { Boolean.valueOf(false) });
				MemoEditActivity.setCurrentPage(this.activity, 0);
				MemoEditActivity.getMemoView(this.activity).setTag(newPosition);
			}

			// Resetting here ends the drag, so a later adapter change without a new long press
			// commits nothing.
			this.position = -1;
			this.moveCount = 0;
		}
	}

	@Override
	public final void onAdapterItemSelected(SpinnerAdapter adapterView, int direction) {
		// A step past either end is dropped, which keeps position + moveCount inside 0..count-1.
		// For example, with 4 items and start 3, a +1 step is ignored.
		if (direction == 1 && this.position + this.moveCount >= adapterView.getCount() - 1) {
			return;
		}

		if (direction == -1 && this.position + this.moveCount <= 0) {
			return;
		}

		this.moveCount += direction;
		Log.e("BHM", "OnDrag TotalMovecount : " + this.moveCount);
	}

	@Override
	public final void onItemLongPressed(int position) {
		// A new long press starts a fresh drag, discards any leftover moveCount and selects the
		// pressed item in the activity.
		this.position = position;
		this.moveCount = 0;
		this.activity.setSelectedPosition(this.position);
	}
}
