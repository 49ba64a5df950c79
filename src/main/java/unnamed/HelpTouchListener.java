/*
 * Feeds every touch on a view to the gesture detector of its Help owner, then returns false so the
 * view's own touch handling still runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.Help;

public final class HelpTouchListener implements View.OnTouchListener {
	final Help owner;

	public HelpTouchListener(Help help) {
		owner = help;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		Help.getGestureDetector(owner).onTouchEvent(event);
		return false;
	}
}
