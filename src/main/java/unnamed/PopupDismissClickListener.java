/*
 * Closes the activity's popup when it exists and is showing, then notifies the activity. With no
 * popup, or a popup not showing, the click does nothing, so onPopupDismissed runs only after an
 * actual dismiss.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class PopupDismissClickListener implements View.OnClickListener {
    final MemoEditActivity activity;
	
	public PopupDismissClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
        if ((MemoEditActivity.getPopup(activity) != null) && (MemoEditActivity.getPopup(activity).isShowing()))
        {
            MemoEditActivity.getPopup(activity).dismiss();
            MemoEditActivity.onPopupDismissed(activity);
        }
	}
}
