package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/**
 * Imports the .dionotebook file the activity was opened with (dialog 8210), its path read when
 * clicked, not when built.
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
