/*
 * Stores the value passed to onColorSelected as the pen size. It then refreshes the settings view
 * from the pen setting and applies that setting, the same two steps the eraser width listener
 * uses.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class PenSizeListener implements PenSizeInterface {
    final MemoEditActivity activity;
	
	public PenSizeListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onColorSelected(int size) {
		MemoEditActivity.setPenSize(activity, size);
        MemoEditActivity.getPenSettingView(activity).setPenSettingInfo(MemoEditActivity.getPenSetting(activity), MemoEditActivity.getPenSetting(activity).getPenType());
        MemoEditActivity.applyPenSetting(activity);
	}
}
