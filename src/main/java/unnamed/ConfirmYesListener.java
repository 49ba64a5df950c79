/*
 * Dialog button listener that starts the first-run import through NotebookCollection with its flag
 * true; ConfirmNoListener passes false instead.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class ConfirmYesListener
	implements DialogInterface.OnClickListener {
	final NotebookCollection notebook;

	public ConfirmYesListener(NotebookCollection notebook2) {
		notebook = notebook2;
	}

	public final void onClick(DialogInterface dialog, int which) {

		NotebookCollection.startFirstRunImport(notebook, true);

	}
}
