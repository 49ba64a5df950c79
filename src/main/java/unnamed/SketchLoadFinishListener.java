/*
 * Runs when the drawing view reports that initialization has finished. It notifies the activity,
 * shows a toast when the resolution differs, then fills the canvas. A pending image insert takes
 * priority over loading a sketch.
 */
package unnamed;

import com.cylazo.diodraw.DizzyView;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;

public final class SketchLoadFinishListener implements DizzyView.OnInitializeFinishListener {
    final MemoEditActivity activity;
	
	public SketchLoadFinishListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
        MemoEditActivity.onDrawViewReady(activity);
        if (MemoEditActivity.isResolutionDifferent(activity))
            MemoEditActivity.getToaster(activity).getToastForResource(R.string.diff_resolution_sketch_memo).show();
        // The final else pairs with the hasSketchData test, so a sketch memo without data gets an
        // empty sketch, and other memo types get nothing.
        if (MemoEditActivity.isImageInsertPending(activity))
            MemoEditActivity.insertPendingImage(activity);
        else if (MemoEditActivity.getCurrentPage(activity).memoType == MemoType.SKETCH_MEMO)
            if (MemoEditActivity.hasSketchData(activity))
                MemoEditActivity.loadSketch(activity, MemoEditActivity.getSketchData(activity));
            else
                MemoEditActivity.createEmptySketch(activity);
	}
}
