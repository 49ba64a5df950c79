/*
 * Packs a notebook folder for sharing. The folder is zipped into the share temp directory, the zip
 * is copied to a .dionotebook file and then deleted, and a share chooser is started with that file
 * as the stream. The caller's intent gets its type, subject and text before packing. Dialog 26 is
 * removed on every exit path.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

import java.io.File;
import java.util.ArrayList;

public final class ShareNotebookTask implements Runnable {
	private final Intent shareIntent;
	private final String notebookName;
	
	public ShareNotebookTask(NotebookCollection activity, Intent sharerIntent, String notebookName) {
		super();
		this.notebookCollection = activity;
		this.shareIntent = sharerIntent;
		this.notebookName  = notebookName;
	}

	@Override
	public void run() {
		ArrayList<Uri> uris = new ArrayList<Uri>();

		File externalDir = new File(DioNotePlusApp.shareTempPath);
		if (!externalDir.exists()) {
			// mkdir creates only the last path level, so the parent of shareTempPath must already
			// exist.
			externalDir.mkdir();
		}

		shareIntent.setType("application/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, notebookCollection.getResources().getString(R.string.share_notebook_email_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, notebookCollection.getResources().getString(R.string.email_compose));

		File srcFolder = new File(DioNotePlusApp.notebookRootPath + "/" + notebookName);
		// zipFile has no extension. ".zip" is appended where it is passed as a string below.
		File zipFile = new File(DioNotePlusApp.shareTempPath + "/" + notebookName);

		try {
			// Any exception while zipping removes the dialog and ends the task with no chooser and
			// no message.
			ZipUtils.zipFolder(srcFolder.getAbsolutePath(), zipFile + ".zip");
		} catch (Exception e) {
			notebookCollection.removeDialog(26);
			e.printStackTrace();
			return;
		}

		// The zipped notebook is shared under the .dionotebook extension
		String zipFileName = DioNotePlusApp.shareTempPath + "/" + notebookName + ".zip";
		// E.g. for a notebook named Work, Work.zip becomes Work.dionotebook.
		String outFileName = zipFileName.replace(".zip", ".dionotebook");

		FileUtils.createPath(outFileName, true, false);
		// The .zip is deleted after a successful copy, so the temp directory keeps only the
		// .dionotebook file.
		if (!FileUtils.copyFile(zipFileName, outFileName)) {
			notebookCollection.removeDialog(26);
			// This runs on a worker thread; the toast is shown from the UI thread.
			notebookCollection.runOnUiThread(() -> NotebookCollection.getMessageToaster(notebookCollection).getToastForResource(R.string.share_fail).show());
			return;
		}
		FileUtils.deleteRecursive(zipFileName);

		// Uri.fromFile yields a file URI, and the list carries that single URI as EXTRA_STREAM.
		Uri u = Uri.fromFile(new File(outFileName));
		if (u != null) {
			uris.add(u);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// The chooser's result returns to the activity under request code 4119.
			notebookCollection.startActivityForResult(Intent.createChooser(shareIntent, notebookCollection.getString(R.string.share_notebook)), 4119);
			notebookCollection.removeDialog(26);

		} else {
			notebookCollection.removeDialog(26);
			NotebookCollection.getMessageToaster(notebookCollection).getToastForResource(R.string.share_fail).show();
		}
	}

	final NotebookCollection notebookCollection;
}
