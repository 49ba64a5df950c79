/*
 * Background task that calls the notebook manager's deleteNotebook on a note id, then sends
 * message 12308 to the activity's handler with the id, position and title in its data bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.NotebookCollection;

public final class UpdateNoteTitleTask implements Runnable {
    final NotebookCollection notebook;
	private final int noteId;
	private final int notePos;
	private final String title;

	public UpdateNoteTitleTask (NotebookCollection note,
			int noteId, int notePos, String title) {
		notebook = note;
		this.noteId = noteId;
		this.notePos = notePos;
		this.title = title;
	}

	@Override
	public final void run() {

		// The manager is not null-checked here, so it must exist whenever this task runs.
		NotebookCollection.getNotebookManager(notebook).deleteNotebook(noteId, false);

		Message m = NotebookCollection.getMessageHandler(notebook).obtainMessage(12308);
		Bundle args = new Bundle();

		args.putInt("KEY_NOTE_ID", noteId);
		// Keep the item position
		args.putInt("KEY_NOTE_POS", notePos);
		args.putString("KEY_NOTE_TITLE", title);

		m.setData(args);
		NotebookCollection.getMessageHandler(notebook).sendMessage(m);
	}
}
