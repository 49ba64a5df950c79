/*
 * Background task that runs NotebookCollection.deleteNotebookFiles on one memo and sends message
 * 12297 to the activity's handler when the returned row id is not -1.
 */
package unnamed;

import com.cylazo.dionote.activity.NotebookCollection;

public final class SaveMemoTask implements Runnable {
    final NotebookCollection notebook;
	private final MemoItem memo;

	public SaveMemoTask (NotebookCollection note, MemoItem item) {
		notebook = note;
		memo = item;
	}

	@Override
	public final void run () {
		final long rowId = NotebookCollection.deleteNotebookFiles(notebook, memo);
		// A result of -1 sends nothing, so the handler hears only of other results.
		if (rowId != -1) { // save ok
			NotebookCollection.getMessageHandler(notebook).sendEmptyMessage(12297);
		}
	}
}
