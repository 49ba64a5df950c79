/*
 * Dialog list listener that passes the chosen item index and the stored target position to
 * NotebookCollection.startImageAction; the dialog itself is not examined.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class OptionClickListener implements
		DialogInterface.OnClickListener {
	final NotebookCollection notebook;
	private final int targetPosition;

	public OptionClickListener(NotebookCollection note, int target) {
		notebook = note;
		targetPosition = target;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		NotebookCollection.startImageAction(notebook, which, targetPosition);
	}

}
