package unnamed;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.activity.NotebookCollection;

/**
 * The first-run import: registers the notebook folders on storage (from the SD card, deletes the
 * input folder instead), imports the preload notebooks, clears the temp and work folders and the
 * new-install flag, then signals 12307.
 */
public final class BackupRestoreTask implements Runnable {
    final NotebookCollection notebook;
	private final boolean fromSdCard;

	public BackupRestoreTask (NotebookCollection note, boolean fromSdCard) {
		notebook = note;
		this.fromSdCard = fromSdCard;
	}

	@Override
	public final void run() {
		if (fromSdCard) {
			FileUtils.deleteRecursive(DioNotePlusApp.inputDir);
		} else {
			NotebookCollection.importDataDirectoryNotebooks(notebook);
		}

		NotebookCollection.importPreloadNotebooks(notebook);

		// Temp and work folders are deleted only after the preload notebooks are imported.
		FileUtils.deleteRecursive(DioNotePlusApp.tempDir);
		FileUtils.deleteRecursive(DioNotePlusApp.workDir);

		NotebookCollection.clearNewInstall(notebook);

		NotebookCollection.getMessageHandler(notebook).sendEmptyMessage(12307);
	}
}
