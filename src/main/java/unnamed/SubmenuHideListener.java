/*
 * Hides the activity's submenu view and reports whether it did. It returns true only when the view
 * was VISIBLE and is now GONE. An INVISIBLE or already GONE submenu is left as it is, and false is
 * returned.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SubmenuHideListener implements SubmenuInterface {
    final MemoEditActivity activity;
	
	public SubmenuHideListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean hideSubmenu() {
        boolean hidden = false;
        if (MemoEditActivity.getSubmenuView(activity).getVisibility() == View.VISIBLE) {
            MemoEditActivity.getSubmenuView(activity).setVisibility(View.GONE);
            hidden = true;
        }
        return hidden;
    }
}
