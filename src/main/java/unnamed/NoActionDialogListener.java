/*
 * Dialog button listener whose click method is empty; it stores the activity in a package-visible
 * field but does nothing with it.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class NoActionDialogListener implements
		DialogInterface.OnClickListener {
	final NotebookCollection notebook;

	public NoActionDialogListener(NotebookCollection notebook) {
		this.notebook = notebook;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
