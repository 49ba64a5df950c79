package unnamed;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.activity.NotebookCollection;

/**
 * Restores files and preferences, clearing the input, temp and work folders, then signals 12307.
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
		// From SD card the input folder is deleted outright; otherwise the activity clears it.
		if (fromSdCard) {
			FileUtils.deleteRecursive(DioNotePlusApp.inputDir);
		} else {
			NotebookCollection.importDataDirectoryNotebooks(notebook);
		}

		NotebookCollection.importPreloadNotebooks(notebook);

		// Temp and work folders are deleted only after the files are restored.
		FileUtils.deleteRecursive(DioNotePlusApp.tempDir);
		FileUtils.deleteRecursive(DioNotePlusApp.workDir);

		NotebookCollection.clearNewInstall(notebook);

		NotebookCollection.getMessageHandler(notebook).sendEmptyMessage(12307);
	}
}
