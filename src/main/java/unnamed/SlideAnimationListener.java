package unnamed;

import android.view.animation.Animation;

import com.cylazo.dionote.activity.NotebookCollection;

/**
 * Ends the pause the memo grid keeps while its panel slides in: the thumbnails queued meanwhile are
 * loaded once the slide is over.
 */
public final class SlideAnimationListener implements Animation.AnimationListener {
	public SlideAnimationListener(NotebookCollection activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		AbstractThumbnailAdapter adapter = NotebookCollection.getMemoAdapter(activity);
		adapter.setScrolling(false);
		adapter.loadPendingViews();
	}

	final NotebookCollection activity;
}
