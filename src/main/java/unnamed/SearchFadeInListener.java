/*
 * Listens to the fade-in animation of the filter layout. The layout is shown as the animation
 * starts, and the search field's cursor stays hidden until the animation ends.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchFadeInListener implements Animation.AnimationListener {
	public SearchFadeInListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		SearchActivity.getSearchEdit(activity).setCursorVisible(false);
		// It must be VISIBLE at the start, or the animation would play on a view that is not
		// drawn.
		SearchActivity.getFilterLayout(activity).setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		SearchActivity.getSearchEdit(activity).setCursorVisible(true);
	}

	final SearchActivity activity;
}
