/*
 * Forwards every touch on its view to the activity's gesture detector and returns the detector's
 * result, so a recognised gesture consumes the event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchViewTouchListener implements View.OnTouchListener {
	public SearchViewTouchListener(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return SearchActivity.getGestureDetector(activity).onTouchEvent(event);
	}
	
	final SearchActivity activity;
}
