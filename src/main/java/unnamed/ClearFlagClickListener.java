/*
 * Dialog button handler that sets the activity's exit-confirmed flag back to false, whichever
 * button index it is attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final MemoEditActivity activity;
	
	public ClearFlagClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MemoEditActivity.setExitConfirmed(activity, false);
	}
}
