/*
 * Dispatches a choice from a notebook's context menu: rename, dialog 8198, dialog 8193 with id and
 * position, sync dialog 8202 with the title, or an intent sent through importNotebookFromIntent.
 * Every option first needs mounted external storage. Options 0, 1 and 3 also check that the
 * notebook's folder still exists, but only while a notebook manager is present.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.util.Utils;

public final class NotebookMenuClickListener
	implements DialogInterface.OnClickListener {

	final NotebookCollection notebook;
	private final String notebookTitle;
	private final int noteId;
	private final int notePos;

	public NotebookMenuClickListener(NotebookCollection n, String noteTitle,
									 int noteId, int notePos) {
		notebook = n;
		this.notebookTitle = noteTitle;
		this.noteId = noteId;
		this.notePos = notePos;
	}

	public void onClick(DialogInterface dialog, int which) {

		Intent intent;
		if (!FileUtils.isExternalStorageMounted()) {
			// External Memory Card unmounted. Do not execute following code.
			NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.sdcard_not_available).show();
		} else {
			// When the folder is missing, option 0 is redirected to option 2; for example,
			// choosing 0 for a removed notebook shows dialog 8193 instead of the rename dialog.
			if (NotebookCollection.getNotebookManager(notebook) != null && !NotebookManager.isNotebookDirectory(notebookTitle)
					&& which == 0) {
				which = 2;
			}

			switch (which) {
				case 0:
					if (NotebookCollection.getNotebookManager(notebook) != null && !NotebookManager.isNotebookDirectory(notebookTitle)) {
						NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.notebook_not_exist).show();
					} else {
						NotebookCollection.showRenameNotebookDialog(notebook, noteId, notebookTitle);
					}
					break;

				case 1:
					if ((NotebookCollection.getNotebookManager(notebook) != null && !NotebookManager.isNotebookDirectory(notebookTitle))) {
						NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.notebook_not_exist).show();
						break;
					}

					Bundle args = new Bundle();
					args.putInt("KEY_NOTE_ID", noteId);
					notebook.showDialog(8198, args);
					break;

				case 2:
					Bundle args2 = new Bundle();
					args2.putInt("KEY_NOTE_ID", noteId);
					args2.putInt("KEY_NOTE_POS", notePos);
					notebook.showDialog(8193, args2);
					break;

				case 3:
					if (NotebookCollection.getNotebookManager(notebook) != null && !NotebookManager.isNotebookDirectory(notebookTitle)) {
						NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.notebook_not_exist).show();
						break;
					}

					// The connected sync types are stored on the activity before dialog 8202 is
					// shown.
					NotebookCollection.setSyncTypes(
							notebook,
							Utils.getConnectedSyncType(notebook));

					Bundle args3 = new Bundle();
					args3.putString("KEY_NOTE_TITLE", notebookTitle);
					notebook.showDialog(8202, args3);
					break;

				case 4:
					// Option 4 does no folder check: it shows dialog 26 and then passes a new
					// ACTION_SEND_MULTIPLE intent and the title to importNotebookFromIntent.
					notebook.showDialog(26);

					intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					notebook.importNotebookFromIntent(intent, notebookTitle);
					break;
			}
		}
	}
}
