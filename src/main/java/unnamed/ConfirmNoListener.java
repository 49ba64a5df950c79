/*
 * Dialog button listener that starts the first-run import through NotebookCollection with its flag
 * false; ConfirmYesListener passes true instead.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class ConfirmNoListener
	implements DialogInterface.OnClickListener {
	final NotebookCollection notebook;

	public ConfirmNoListener(NotebookCollection notebook2) {
		notebook = notebook2;
	}

	public final void onClick(DialogInterface dialog, int which) {

		NotebookCollection.startFirstRunImport(notebook, false);

	}
}
