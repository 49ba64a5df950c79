/*
 * Forwards any button press in a dialog to the memo edit activity's confirmed-action routine,
 * whichever button index was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    final MemoEditActivity activity;
	
	public ActionClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MemoEditActivity.onActionConfirmed(activity);
	}
}
