/*
 * Runs the positive action of the clear-all dialog. It wipes the canvas and disables the clear
 * button because nothing is left to clear. If the setting popup is open, it closes that too.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ClearAllDialogListener implements DialogInterface.OnClickListener {

	final MemoEditActivity activity;

	public ClearAllDialogListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MemoEditActivity.getCanvasView(this.activity).clearAll();
		MemoEditActivity.getClearButton(this.activity).setEnabled(false);
		if (MemoEditActivity.getSettingPopup(this.activity) != null) {
			// resetSettingPopup runs only when the popup was showing; a popup that exists but is
			// hidden is left as it is.
			if (MemoEditActivity.getSettingPopup(this.activity).isShowing()) {
				MemoEditActivity.getSettingPopup(this.activity).dismiss();
				MemoEditActivity.resetSettingPopup(this.activity);
			}
		}

	}
}
