/*
 * Dialog button handler that reuses the save flow. It calls the activity's save click listener
 * directly and passes the save button as the clicked view.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ForwardClickListener implements DialogInterface.OnClickListener {
    final MemoEditActivity activity;
	
	public ForwardClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MemoEditActivity.getSaveClickListener(activity).onClick(MemoEditActivity.getSaveButton(activity));
	}
}
