/*
 * Builds and launches a share intent for the current memo with two file attachments. It first
 * makes sure the share directory exists, then sets a generic application type plus subject and
 * body text from resources. Next it collects attachment URIs according to the memo type. A failed
 * step shows the share_fail toast and returns before the chooser opens. On success it starts the
 * chooser with request code 4 and posts handler message 20.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;

import java.io.File;
import java.util.ArrayList;

public final class ShareMemoTask implements Runnable {

	final MemoEditActivity activity;
	/**
	 * Intent supplied by the caller; run fills in its type and extras before wrapping it in a
	 * chooser.
	 */
	private final Intent intent;

	public ShareMemoTask(MemoEditActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		ArrayList<Uri> uris = new ArrayList();
		File shareDir = new File(DioNotePlusApp.shareDirPath);
		// The directory is created when it is missing or when the path is a plain file.
		if (!shareDir.exists() || shareDir.isFile()) {
			shareDir.mkdirs();
		}

		this.intent.setType("application/*");
		this.intent.putExtra("android.intent.extra.SUBJECT",
				this.activity.getResources().getString(R.string.email_subject));
		this.intent.putExtra("android.intent.extra.TEXT",
				this.activity.getResources().getString(R.string.email_compose));
		// Sketch memos share their preview copied to the current preview path plus a file built by
		// createShareFile. Other memos share the current preview image and the temp file.
		if (MemoEditActivity.getCurrentMemo(this.activity).memoType == MemoType.SKETCH_MEMO) {
			String previewPath = MemoEditActivity.getCurrentMemo(this.activity)
					.getPreviewImagePath();
			String currentPreviewPath = MemoEditActivity.getCurrentMemo(this.activity)
					.getCurrentPreviewImagePath();
			// A failed copy stops the share before any URI is added.
			if (!FileUtils.copyFile(previewPath, currentPreviewPath)) {
				MemoEditActivity
						.getToaster(this.activity)
						.getToastForResource(R.string.share_fail)
						.show();
				return;
			}

			File previewFile = new File(currentPreviewPath);
			MemoEditActivity memoActivity = this.activity;
			MemoItem memo = MemoEditActivity.getCurrentMemo(this.activity);
			MemoEditActivity.getCurrentMemo(this.activity).getPreviewImagePath();
			File shareFile = MemoEditActivity.createShareFile(memoActivity, memo);
			// A null result from createShareFile stops the share after the preview copy has
			// already been made.
			if (shareFile == null) {
				MemoEditActivity
						.getToaster(this.activity)
						.getToastForResource(R.string.share_fail)
						.show();
				return;
			}

			Uri previewUri = Uri.fromFile(previewFile);
			Uri shareUri = Uri.fromFile(shareFile);
			if ((previewUri == null) || (shareUri == null)) {
				MemoEditActivity
						.getToaster(this.activity)
						.getToastForResource(R.string.share_fail)
						.show();
				return;
			}

			uris.add(previewUri);
			uris.add(shareUri);
		} else {
			Uri fileUri = Uri.fromFile(new File(MemoEditActivity
					.getCurrentMemo(this.activity).getCurrentPreviewImagePath()));
			if (fileUri == null) {
				MemoEditActivity
						.getToaster(this.activity)
						.getToastForResource(R.string.share_fail)
						.show();
				return;
			}

			uris.add(fileUri);
			String tempPath = MemoEditActivity.getCurrentMemo(this.activity)
					.getTempFilePath();
			fileUri = Uri.fromFile(new File(tempPath));
			if (fileUri == null) {
				MemoEditActivity
						.getToaster(this.activity)
						.getToastForResource(R.string.share_fail)
						.show();
				return;
			}

			uris.add(fileUri);
		}

		// Both URIs go in one STREAM list extra, so the receiving app gets the two files together.
		this.intent.putParcelableArrayListExtra("android.intent.extra.STREAM",
				uris);
		// Request code 4 identifies this chooser's result when it returns to the activity.
		this.activity.startActivityForResult(Intent.createChooser(this.intent,
				this.activity.getString(R.string.export_memo)), 4);
		// Message 20 is posted right after the chooser starts, without waiting for its result.
		MemoEditActivity.getHandler(this.activity).sendEmptyMessage(20);
	}
}
