/*
 * Touch handler that keeps the activity's moving flag true only while ACTION_MOVE events arrive.
 * Any other action, such as down, up or cancel, resets the flag to false.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class EraserSeekTouchListener implements View.OnTouchListener {
    final MemoEditActivity activity;
	
	public EraserSeekTouchListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
            MemoEditActivity.setMoving(activity, true);
        } else {
            MemoEditActivity.setMoving(activity, false);
        }

        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally.
        return false;
	}
}
