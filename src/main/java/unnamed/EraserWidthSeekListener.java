/*
 * Turns the seek bar's progress into the eraser width, then pushes the updated pen setting to both
 * the settings view and the activity. Only progress changes act; start and stop of tracking are
 * ignored.
 */
package unnamed;

import android.widget.SeekBar;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class EraserWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MemoEditActivity activity;
	
	public EraserWidthSeekListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// width is clamped to 10..200
		if (progress + 0 > 200) {
            // For example, progress 250 gives a width of 200, progress 3 gives 10, and progress 75
            // is kept as 75.
            MemoEditActivity.getPenSetting(activity).setEraserWidth(200);
        } else if (progress + 0 < 10) {
            MemoEditActivity.getPenSetting(activity).setEraserWidth(10);
        } else {
            MemoEditActivity.getPenSetting(activity).setEraserWidth(progress + 0);
        }

        // The settings view is refreshed from the same setting object that applyPenSetting then
        // applies, so both see the new width.
        MemoEditActivity.getPenSettingView(activity).setPenSettingInfo(MemoEditActivity.getPenSetting(activity), MemoEditActivity.getPenSetting(activity).getPenType());
        MemoEditActivity.applyPenSetting(activity);
	}

}
