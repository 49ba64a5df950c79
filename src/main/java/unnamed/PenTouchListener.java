/*
 * Tracks whether the pen control is being dragged. A move event sets the activity's dragging flag,
 * and any other action clears it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class PenTouchListener implements View.OnTouchListener {

	final MemoEditActivity activity;

	public PenTouchListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			MemoEditActivity.setDragging(this.activity, true);
		} else {
			MemoEditActivity.setDragging(this.activity, false);
		}

		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
