/*
 * On a long press in the notebook list, this records the pressed position and shows dialog 8197
 * with the note id and position.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.activity.NotebookCollection;

public final class NoteLongClickListener
	implements AdapterView.OnItemLongClickListener {

	final NotebookCollection notebook;

	public NoteLongClickListener(NotebookCollection n) {
		notebook = n;
	}

	public final boolean onItemLongClick(AdapterView<?> parent, View view,
										 int position, long id) {

		boolean retVal = false;
		Cursor c = (Cursor) parent.getItemAtPosition(position);

		// Column 0 of the adapter's cursor row is taken as the note id.
		final int noteId = c.getInt(0);
		NotebookCollection.setNotebookPosition(notebook, position);

		Bundle args = new Bundle();
		args.putInt("KEY_NOTE_ID", noteId);
		args.putInt("KEY_NOTE_POS", position);

		notebook.showDialog(8197, args);

		// Returning false leaves the long press unconsumed.
		return retVal;
	}
}
