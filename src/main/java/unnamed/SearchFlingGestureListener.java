/*
 * Turns vertical flings on the search screen into slide animations on the filter layout, but only
 * while the search worker is in ink mode.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchFlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	public SearchFlingGestureListener(SearchActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float diffX = e2.getX() - e1.getX();
		// A sideways distance under 200 pixels counts as vertical. E.g. a fling that moves 150
		// pixels sideways qualifies, but one that moves 250 does not.
		float maxDiffX = 200;
		
		// A mostly vertical fling shows or hides the pen toolbar in ink mode
		if (Math.abs(diffX) < maxDiffX && SearchWorkerThread.getMode(SearchActivity.getSearchWorker(activity)) == InputType.Ink) {
			// A downward fling (Y grows) slides a gone layout in. An upward or level fling slides
			// a visible layout out.
			if (e2.getY() > e1.getY()) {
				if (SearchActivity.getFilterLayout(activity) != null && SearchActivity.getFilterLayout(activity).getVisibility() ==  View.GONE) {
					SearchActivity.getFilterLayout(activity).startAnimation(SearchActivity.getSlideDownAnim(activity));
				}
			} else {
				if (SearchActivity.getFilterLayout(activity) != null && SearchActivity.getFilterLayout(activity).getVisibility() ==  View.VISIBLE) {
					SearchActivity.getFilterLayout(activity).startAnimation(SearchActivity.getSlideUpAnim(activity));
				}
			}
		}
		// SimpleOnGestureListener returns false here, so the fling is not reported as consumed.
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	final SearchActivity activity;
}
