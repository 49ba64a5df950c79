/*
 * Handles a long press in the notebook list by recording the pressed position and opening dialog
 * 8200 with the memo id of that row.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylazo.dionote.activity.NotebookCollection;

public final class NotebookItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	public NotebookItemLongClickListener(NotebookCollection activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// When the memo grid wrapper exists but is not visible, the press is consumed without
		// recording a position or showing anything.
		if (NotebookCollection.getMemoGridWrap(activity) != null && NotebookCollection.getMemoGridWrap(activity).getVisibility() != View.VISIBLE) {
			return true;
		}

		NotebookCollection.setLastPosition(activity, position);

		boolean hasResult = false;
		Cursor cursor = null;
		if (position != ListView.INVALID_POSITION)
		{
			cursor = NotebookCollection.getMemoAdapter(activity).getCursor();
			// moveToFirst followed by move(position) lands on row position. The count check skips
			// presses past the end, e.g. position 5 with only 5 rows.
			if ((cursor != null) && cursor.moveToFirst()
					&& (cursor.getCount() > position)
					&& cursor.move(position)
					) {
				hasResult = true;
			}
		}

		if (hasResult){
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_MEMO_ID", cursor.getInt(MemoColumns.idColumn));
			activity.showDialog(8200, bundle);
		}

		// Returns true on every path, so the press is consumed even when no dialog opens.
		return true;
	}

	final NotebookCollection activity;
}
