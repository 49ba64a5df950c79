/*
 * Switches the editor into editing, but only when the memo is editable. It first clears undo
 * history and backs up the memo. From open mode 0 it records the memo's index, moves to mode 1,
 * shows the edit toolbar, prepares a new memo and posts handler message 1. In any other mode it
 * disables drawing and starts editing in place.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class EditModeClickListener implements View.OnClickListener {

	final MemoEditActivity activity;

	public EditModeClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		new Handler();
		if (MemoEditActivity.isEditable(this.activity)) {
			MemoEditActivity.getUndoManager(this.activity).cleanUpHistories();
			MemoEditActivity.backupMemo(this.activity);
			MemoEditActivity.setEditing(this.activity, true);
			MemoEditActivity.getClearButton(this.activity).setEnabled(false);
			if (MemoEditActivity.getOpenMode(this.activity) == 0) {
				MemoEditActivity.setEditIndex(this.activity,
						MemoEditActivity.getCurrentMemo(this.activity).index);
				MemoEditActivity.setOpenMode(this.activity, 1);
				MemoEditActivity.getEditToolbar(this.activity).setVisibility(View.VISIBLE);
				MemoEditActivity.prepareNewMemo(this.activity);
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(1);
			} else {
				MemoEditActivity.getCanvasView(this.activity).setDrawable(false);
				MemoEditActivity.startEditing(this.activity);
				MemoEditActivity.getUndoButton(this.activity).setEnabled(false);
			}

			// Delete and copy are disabled on both paths. Clear is disabled before the branch, and
			// undo only on the in-place path.
			MemoEditActivity.getDeleteButton(this.activity).setEnabled(false);
			MemoEditActivity.getCopyButton(this.activity).setEnabled(false);
		}
	}
}
