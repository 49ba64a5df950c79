/*
 * Handles a dialog choice by loading the save slot that matches the chosen item index.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.cylazo.ink.InkTextPanelActivity;

public final class InkSaveClickListener implements DialogInterface.OnClickListener {

	final InkTextPanelActivity activity;

	public InkSaveClickListener(InkTextPanelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The item index picks the slot, e.g. which 2 gives "/InkTextEditor/inkTextEditSave2.dat";
		// the path is stored before loading, so it stays set even when the load returns null.
		activity.savedPath = "/InkTextEditor/inkTextEditSave" + which + ".dat";
			if (InkTextPanelActivity.loadFromFile(activity, activity.savedPath) == null) {
				Toast.makeText(activity, "해당 파일이 존재하지 않습니다.", Toast.LENGTH_LONG).show();
		}
	}
}
