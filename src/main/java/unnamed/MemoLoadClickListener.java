package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/**
 * Loads the memo by id, fetched from the database when clicked rather than when the dialog was
 * built.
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
