/*
 * Handles clicks on the memo editor's popup menu items. Any open popup is dismissed first. Only
 * while the memo is editable, the clicked view is matched by identity against the activity's menu
 * views. A match with the delete button opens dialog 2, and a match with any other item calls its
 * static MemoEditActivity helper. Clicks while the memo is not editable, or on an unmatched view,
 * only close the popup.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoPopupMenuClickListener implements View.OnClickListener {

	final MemoEditActivity activity;

	public MemoPopupMenuClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (MemoEditActivity.getMenuPopup(this.activity) != null) {
			MemoEditActivity.getMenuPopup(this.activity).dismiss();
		}

		if (MemoEditActivity.isEditable(this.activity)) {
			// Each match returns at once, so one click runs at most one action.
			if (view == MemoEditActivity.getDeleteButton(this.activity)) {
				this.activity.showDialog(2);
				return;
			}

			if (view == MemoEditActivity.getCopyButton(this.activity)) {
				MemoEditActivity.copyMemo(this.activity);
				return;
			}

			if (view == MemoEditActivity.getShareMenuItem(this.activity)) {
				MemoEditActivity.shareMemo(this.activity);
				return;
			}

			if (view == MemoEditActivity.getSearchMenuItem(this.activity)) {
				MemoEditActivity.searchMemo(this.activity);
				return;
			}

			if (view == MemoEditActivity.getExportMenuItem(this.activity)) {
				MemoEditActivity.exportMemo(this.activity);
				return;
			}

			if (view == MemoEditActivity.getImportMenuItem(this.activity)) {
				MemoEditActivity.importMemo(this.activity);
				return;
			}

			if (view == MemoEditActivity.getShortcutMenuItem(this.activity)) {
				MemoEditActivity.addShortcut(this.activity);
				return;
			}

			if (view == MemoEditActivity.getSettingsMenuItem(this.activity)) {
				MemoEditActivity.openSettings(this.activity);
				return;
			}
		}

	}
}
