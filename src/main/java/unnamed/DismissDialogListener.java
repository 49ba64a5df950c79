/*
 * Dialog button listener with an empty click method, so pressing its button only lets the dialog's
 * default dismissal happen.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class DismissDialogListener implements
		DialogInterface.OnClickListener {
	final NotebookCollection notebook;

	public DismissDialogListener(NotebookCollection note) {
		notebook = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
