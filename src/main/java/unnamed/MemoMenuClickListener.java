/*
 * Handles a choice in a memo's context menu. Option 0 opens the memo's shortcut dialog and option
 * 1 shows dialog 8201 with the memo id. Without mounted external storage, nothing runs except a
 * toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

public final class MemoMenuClickListener implements
		DialogInterface.OnClickListener {
	final NotebookCollection notebook;
	/**
	 * True when the menu was built without its first entry, so the indices of the clicked items
	 * arrive shifted down by one.
	 */
	private final boolean skipFirstOption;
	private final int memoId;

	public MemoMenuClickListener(NotebookCollection note,
			boolean skipFirstOption, int memoId) {
		notebook = note;
		this.skipFirstOption = skipFirstOption;
		this.memoId = memoId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (!FileUtils.isExternalStorageMounted()) {
			NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.sdcard_not_available).show();
		} else {
			// With the first entry hidden, a tap at index 0 means the second action; for example,
			// index 0 becomes 1 and shows dialog 8201.
			if (skipFirstOption && which == 0) { // it means the menu item
				// "Open" in index 0 doesn't
				// exist
				which = 1;
			}
			if (which == 0) {
				// The memo file check runs only when a notebook manager exists; without a manager
				// the memo is looked up directly.
				if (NotebookCollection.getNotebookManager(notebook) != null && !NotebookCollection.getMemoDatabase(notebook).isMemoFileIntact(memoId)) {
					NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.memo_not_exist).show();
				} else {
					MemoItem memoItem = NotebookCollection.getMemoDatabase(notebook).getMemo(memoId);
					// A memo id missing from the database yields null, and the click is silently
					// dropped.
					if (memoItem != null) {
						NotebookCollection.showShortcutMemoDialog(notebook, memoId,
								memoItem.memoType.ordinal(), "");
					}
				}
			} else if (which == 1) {
				Bundle args = new Bundle();
				args.putInt("KEY_MEMO_ID", memoId);
				notebook.showDialog(
						8201, args);
			}
		}
	}
}
