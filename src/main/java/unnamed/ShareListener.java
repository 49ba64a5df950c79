package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/**
 * Shares the activity's pending share item, read when clicked, not when built.
 */
public final class ShareListener
	implements DialogInterface.OnClickListener {
	final NotebookCollection notebook;

	public ShareListener(NotebookCollection n) {
		notebook = n;
	}

	public final void onClick(DialogInterface dialog, int which) {

		this.notebook.importNotebookFile(NotebookCollection.getExternalFilePath(notebook));
	}
}
