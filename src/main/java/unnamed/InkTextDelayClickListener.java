/*
 * Dialog button handler that posts message 9 to the activity's handler after 400 ms. This happens
 * only when the current page is an ink-text memo and the edit mode is 1.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class InkTextDelayClickListener implements DialogInterface.OnClickListener {
    final MemoEditActivity activity;
	
	public InkTextDelayClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if ((MemoEditActivity.getCurrentPage(activity).memoType == MemoType.INK_TEXT_MEMO) && (MemoEditActivity.getEditMode(activity) == 1))
        MemoEditActivity.getHandler(activity).sendEmptyMessageDelayed(9, 400L);
	}
}
