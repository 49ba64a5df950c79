/*
 * Refreshes the activity's tool buttons each time the drawing view reports a mode change. The mode
 * value itself is not passed on.
 */
package unnamed;

import com.cylazo.diodraw.DizzyView;
import com.cylazo.dionote.activity.MemoEditActivity;

public final class ModeChangeListener implements DizzyView.OnModeChangedListener {
    final MemoEditActivity activity;
	
	public ModeChangeListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onModeChanged(int mode) {

        MemoEditActivity.updateToolButtons(activity);
	}
}
