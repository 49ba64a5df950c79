/*
 * Opens a tapped memo from the memo grid in the edit screen. It first checks that external storage
 * is mounted and that the memo's file is intact, and shows a toast instead when either check
 * fails.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.activity.NotebookCollection;

public final class MemoGridClickListener implements android.widget.AdapterView.OnItemClickListener {
	public MemoGridClickListener(NotebookCollection activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!FileUtils.isExternalStorageMounted()) {
			NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.sdcard_not_available).show();
		} else {
			// The cursor comes from the grid's own adapter, so the tapped position maps straight
			// to a cursor row.
			Cursor cursor = ((MemoGridAdapter) NotebookCollection.getMemoGrid(activity).getAdapter()).getCursor();
			cursor.moveToPosition(position);
			int memoId = cursor.getInt(MemoColumns.idColumn);
			// The notebook id is looked up from the memo id in the database rather than read from
			// the grid's cursor.
			int nbIndex = NotebookCollection.getMemoDatabase(activity).getNotebookId(memoId);

			if (!NotebookCollection.getMemoDatabase(activity).isMemoFileIntact(memoId)) {
				NotebookCollection.getMessageToaster(activity).getToastForResource(R.string.memo_not_exist).show();
			} else {
				Intent editIntent = new Intent(activity, MemoEditActivity.class);
				editIntent.putExtra("INTENT_NOTEBOOK_ID", nbIndex);
				editIntent.putExtra("INTENT_MEMO_ID", memoId);
				editIntent.putExtra("INTENT_LIST_POSITION", position);
				// The result comes back to the activity's onActivityResult under request code
				// 4115.
				activity.startActivityForResult(editIntent, 4115);
			}
		}
	}

	final NotebookCollection activity;
}
