/*
 * Dialog button listener whose click does nothing; the stored activity reference is not read by
 * its own click method.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class CancelDialogListener
	implements DialogInterface.OnClickListener {
	final NotebookCollection notebook;

	public CancelDialogListener(NotebookCollection note) {
		notebook = note;
	}

	public final void onClick(DialogInterface dialog, int which) {

	}
}
