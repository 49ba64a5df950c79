/*
 * Dialog button listener that discards dialog 8196 through removeDialog, so the activity builds it
 * fresh the next time it is shown.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class CloseDialogListener implements DialogInterface.OnClickListener {

	final NotebookCollection notebook;

	public CloseDialogListener(NotebookCollection note) {
		notebook = note;
	}

	public final void onClick(DialogInterface dialog, int which) {

		// Clear the Dialog
		notebook.removeDialog(8196);
	}

}
