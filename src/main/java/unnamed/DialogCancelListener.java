/*
 * A dialog button listener whose click does nothing. The held activity is stored but never read.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

	final MemoEditActivity activity;

	public DialogCancelListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
