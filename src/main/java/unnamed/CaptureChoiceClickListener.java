/*
 * Handles a two-item choice dialog. Item 0 starts a camera capture into a temporary JPEG file,
 * item 1 opens the gallery, and any other index does nothing. Before the camera intent is
 * launched, the capture file and the drawing view's current width and height are stored on the
 * activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.activity.MemoEditActivity;

import java.io.File;

public final class CaptureChoiceClickListener implements DialogInterface.OnClickListener {
    final MemoEditActivity activity;
	
	public CaptureChoiceClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		switch (id) {
		default:
			break;
		case 0:
            File tempDir = new File(DioNotePlusApp.tempPath);
            // Creates the temp directory when it is missing or when the path is currently a plain
            // file.
            if ((!tempDir.exists()) || (tempDir.isFile())) {
                tempDir.mkdirs();
            }

            MemoEditActivity.setCaptureFile(activity, new File(tempDir, "temp.jpg"));
            // Deletes any photo left from an earlier capture, so the file that exists after the
            // camera returns is the new one.
            if (MemoEditActivity.getCaptureFile(activity).exists()) {
                MemoEditActivity.getCaptureFile(activity).delete();
            }

            MemoEditActivity.setCaptureWidth(activity, MemoEditActivity.getDrawView(activity).getWidth());
            MemoEditActivity.setCaptureHeight(activity, MemoEditActivity.getDrawView(activity).getHeight());

            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE", null);

            // The "output" extra asks the camera app to write the full-size image to the temp
            // file, given as a file URI.
            captureIntent.putExtra("output", Uri.fromFile(MemoEditActivity.getCaptureFile(activity)));

            // Request code 2 marks this result when it comes back to the activity.
            activity.startActivityForResult(captureIntent, 2);
            return;
		case 1:
			MemoEditActivity.openGallery(activity);
			break;
		}
	}
}
