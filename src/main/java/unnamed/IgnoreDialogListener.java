/*
 * Dialog button listener that does nothing on click; its own click method never uses the activity
 * reference it keeps.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class IgnoreDialogListener
	implements DialogInterface.OnClickListener {

	final NotebookCollection notebook;

	public IgnoreDialogListener(NotebookCollection n) {
		notebook = n;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Ignore
	}
}
