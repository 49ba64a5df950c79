/*
 * Dialog button handler with an empty body, so pressing this button leaves the activity's state
 * unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ClearAllCancelListener implements DialogInterface.OnClickListener {
	final MemoEditActivity activity;
	public ClearAllCancelListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
