/*
 * Listens to the fade-out animation of the filter layout. The search field's cursor is hidden
 * while it runs; at the end the cursor returns and the layout is set to GONE.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.cylazo.dionote.activity.SearchActivity;

public final class SearchFadeOutListener implements Animation.AnimationListener {
	public SearchFadeOutListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		SearchActivity.getSearchEdit(activity).setCursorVisible(false);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		SearchActivity.getSearchEdit(activity).setCursorVisible(true);
		// Hiding the layout only at the end lets the fade-out be seen before the layout stops
		// taking space.
		SearchActivity.getFilterLayout(activity).setVisibility(View.GONE);
	}

	final SearchActivity activity;
}
