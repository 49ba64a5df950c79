/*
 * Finishes a memo save by queueing messages on the edit activity's handler. Callers other than the
 * save thread first get message 5 and then a message chosen by the action mode. Every caller then
 * runs the shared cleanup, which ends with message 12.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SaveCompleteListener implements SaveListener {

	final MemoEditActivity activity;

	public SaveCompleteListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSaveComplete(boolean fromSaveThread, MemoAction mode) {
		// A save-thread report skips the mode messages and goes straight to the cleanup below.
		if (!fromSaveThread) {
			// Message 5 is queued before the mode message, so the handler receives it first; an
			// unlisted mode sends only 5.
			MemoEditActivity.getHandler(this.activity).sendEmptyMessage(5);
			if (mode == MemoAction.ADD) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(1);
			} else if (mode == MemoAction.SHARE) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(7);
			} else if (mode == MemoAction.NORMAL) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(8);
			} else if (mode == MemoAction.SEARCH) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(13);
			} else if (mode == MemoAction.SHORTCUT) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(16);
			} else if (mode == MemoAction.EXPORT) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(18);
			} else if (mode == MemoAction.IMPORT) {
				MemoEditActivity.getHandler(this.activity).sendEmptyMessage(21);
			}
		}

		// The cleanup runs on every call, after any mode message has been queued; it clears the
		// dirty flag and queues 12 last.
		MemoEditActivity.hideSaveProgress(this.activity);
		MemoEditActivity.refreshState(this.activity);
		MemoEditActivity.setDirty(this.activity, false);
		MemoEditActivity.getHandler(this.activity).sendEmptyMessage(12);
	}
}
