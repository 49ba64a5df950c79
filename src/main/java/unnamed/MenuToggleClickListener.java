/*
 * Toggles the editor's menu popup. A showing popup is dismissed. A hidden one is shown below the
 * clicked view, 15 pixels higher, and its share, export and shortcut items are enabled or disabled
 * before the user can pick one.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MenuToggleClickListener implements View.OnClickListener {

	final MemoEditActivity activity;

	public MenuToggleClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		boolean enabled = false;
		// With no popup created yet, the click does nothing.
		if (MemoEditActivity.getMenuPopup(this.activity) != null) {
			if (MemoEditActivity.getMenuPopup(this.activity).isShowing()) {
				MemoEditActivity.getMenuPopup(this.activity).dismiss();
			} else {
				MemoEditActivity.getMenuPopup(this.activity).showAsDropDown(v, 0, -15);
				// In open mode 1 with a negative memo id, all three items follow hasContent, so a
				// memo without content cannot be shared, exported or made a shortcut; otherwise
				// all three are enabled.
				if (MemoEditActivity.getOpenMode(this.activity) == 1
						&& MemoEditActivity.getCurrentMemo(this.activity).id < 0) {
					MemoEditActivity.getShareMenuItem(this.activity).setEnabled(
							MemoEditActivity.hasContent(this.activity));
					MemoEditActivity.getExportMenuItem(this.activity).setEnabled(
							MemoEditActivity.hasContent(this.activity));
					MemoEditActivity.getShortcutMenuItem(this.activity).setEnabled(
							(enabled = MemoEditActivity.hasContent(this.activity)));
				} else {
					MemoEditActivity.getShareMenuItem(this.activity).setEnabled(true);
					MemoEditActivity.getExportMenuItem(this.activity).setEnabled(true);
					MemoEditActivity.getShortcutMenuItem(this.activity).setEnabled(true);
				}
			}
		}

	}
}
