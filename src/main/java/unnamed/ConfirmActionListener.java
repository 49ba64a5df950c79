/*
 * Dialog button listener that hands the activity to NotebookCollection.launchIapPurchase; which
 * button was pressed is not checked.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

public final class ConfirmActionListener
	implements DialogInterface.OnClickListener {
	final NotebookCollection notebook;

	public ConfirmActionListener(NotebookCollection notebook2) {
		notebook = notebook2;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// on OK
		NotebookCollection.launchIapPurchase(notebook);
	}

}
