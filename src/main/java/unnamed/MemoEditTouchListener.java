/*
 * Touch handler that stores the latest touch position on the activity for every event, truncated
 * to whole pixels. It never consumes the event, so normal touch handling continues.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoEditTouchListener implements View.OnTouchListener {
    final MemoEditActivity activity;

	public MemoEditTouchListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		MemoEditActivity.setTouchY(activity, (int)event.getY());
        MemoEditActivity.setTouchX(activity, (int)event.getX());
		return false;
	}
}
