/*
 * Confirms a memo deletion. It finishes text input, then hands the save worker and the current
 * memo to a MemoDeleteTask that runs on a new thread.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class DeleteMemoDialogListener implements DialogInterface.OnClickListener {

	final MemoEditActivity activity;

	public DeleteMemoDialogListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MemoEditActivity.getTextEditor(this.activity).finishInput();
		MemoSaveWorker worker = MemoEditActivity.getSaveWorker(this.activity);
		MemoItem memo = MemoEditActivity.getCurrentMemo(this.activity);
		// With no current memo nothing is deleted, but text input has already been finished.
		if (memo != null) {
			new Thread(new MemoDeleteTask(worker, memo)).start();
		}

	}
}
