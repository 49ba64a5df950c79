/*
 * Starts a backup to the sync target picked in a list dialog. It creates a new SyncManager and a
 * progress dialog whose handler becomes the activity's sync handler. The progress dialog gets a
 * back-key listener that can cancel the sync, and it is shown after the backup starts.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.util.sync.SyncManager;
import com.cylazo.dionote.util.sync.SyncProgressDlg;
import com.cylazo.dionote.util.sync.SyncType;

import java.util.ArrayList;

public final class SyncBackupClickListener
	implements DialogInterface.OnClickListener {
	final NotebookCollection notebook;
	/**
	 * Types passed to the backup call; the clicked item is instead looked up in the activity's own
	 * sync type list.
	 */
	private final ArrayList syncTypes;

	public SyncBackupClickListener(NotebookCollection n,
			ArrayList syncTypes) {
		notebook = n;
		this.syncTypes = syncTypes;
	}

	public final void onClick(DialogInterface dialog, int item) {

		NotebookCollection.setSyncManager(notebook, new SyncManager(notebook) );
		// The clicked index must be valid for the activity's stored sync type list, or get throws.
		SyncType selectedType = (SyncType) NotebookCollection.getSyncTypes(notebook).get(item);

		NotebookCollection.setListSelectedIndex(notebook, 0);
		NotebookCollection.setSyncProgressDialog(
				notebook,
				new SyncProgressDlg(notebook, true, NotebookCollection.getNotebookActionClickListener(notebook)));

		NotebookCollection.getSyncProgressDialog(notebook).setOnKeyListener(new SyncCancelKeyListener(this));

		NotebookCollection.setSyncHandler(
				notebook,
				NotebookCollection.getSyncProgressDialog(notebook).getProgressHandler());
		NotebookCollection.getSyncManager(notebook).setSyncTarget(selectedType);
		// The cancel flag is cleared before the backup starts, since the back key may set it
		// during the run.
		NotebookCollection.getSyncManager(notebook).setIsCancelSync(false);
		NotebookCollection.getSyncManager(notebook).backup(NotebookCollection.getSyncCallback(notebook),
				syncTypes);

		// The progress dialog is shown only after the backup call has been made.
		NotebookCollection.getSyncProgressDialog(notebook).show();

	}

}
