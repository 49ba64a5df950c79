/*
 * Stores the coordinates of each touch event on the activity as integer touchX and touchY,
 * truncating the floats. It returns false so the view still handles the event, including its
 * clicks.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchTouchListener implements View.OnTouchListener {
	public SearchTouchListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		SearchActivity.setTouchY(activity, (int) event.getY());
		SearchActivity.setTouchX(activity, (int) event.getX());

		return false;
	}

	final SearchActivity activity;
}
