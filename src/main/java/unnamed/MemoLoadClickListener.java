package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/**
 * Deletes the memo by id (dialog 8201), fetched from the database when clicked rather than when
 * the dialog was built.
 */
public final class MemoLoadClickListener
	implements DialogInterface.OnClickListener {

	final NotebookCollection notebook;
	private final int memoId;

	public MemoLoadClickListener(NotebookCollection note, int memoId) {
		notebook = note;
		this.memoId = memoId;
	}

	public final void onClick(DialogInterface dialog, int which) {

		NotebookCollection.deleteNotebookAsync(notebook, NotebookCollection.getMemoDatabase(notebook).getMemo(memoId));
	}
}
