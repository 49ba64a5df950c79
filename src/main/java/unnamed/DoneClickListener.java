/*
 * Handles the memo editor's done button. It chooses between finishing the activity, closing the
 * memo, or asking through dialog 7. In open mode 1, a memo that is not editable finishes at once.
 * A successful backup of a memo with no content in that mode closes the memo and finishes.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class DoneClickListener implements View.OnClickListener {

	final MemoEditActivity activity;

	public DoneClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (MemoEditActivity.getOpenMode(this.activity) == 1
				&& !MemoEditActivity.isEditable(this.activity)) {
			this.activity.finish();
		} else {
			if (MemoEditActivity.backupMemo(this.activity)
					&& MemoEditActivity.getOpenMode(this.activity) == 1
					&& !MemoEditActivity.hasContent(this.activity)) {
				MemoEditActivity.closeMemo(this.activity, false);
				this.activity.finish();
			} else {
				// While a save is running the click is ignored, so no second dialog or close can
				// start.
				if (MemoEditActivity.isSaving(this.activity)) {
					return;
				}

				// && binds before ||, so dialog 7 shows for a memo with content in open mode 1, or
				// for unsaved changes in any mode; otherwise closeMemo runs with false.
				if (MemoEditActivity.getOpenMode(this.activity) == 1
						&& MemoEditActivity.hasContent(this.activity)
						|| MemoEditActivity.hasUnsavedChanges(this.activity)) {
					if (MemoEditActivity.getCurrentMemo(this.activity).memoType == MemoType.INK_TEXT_MEMO) {
						MemoEditActivity.getTextEditor(this.activity).finishInput();
					}
					this.activity.showDialog(7);
				} else {
					MemoEditActivity.closeMemo(this.activity, false);
				}
			}
		}

	}
}
