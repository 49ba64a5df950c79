/*
 * Applies seek bar progress as the pen width and redraws the pen setting preview from the updated
 * setting and its pen type. Starting and stopping tracking do nothing.
 */
package unnamed;

import android.widget.SeekBar;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class PenWidthSeekListener implements SeekBar.OnSeekBarChangeListener {

	final MemoEditActivity activity;

	public PenWidthSeekListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for user and programmatic changes alike, since fromUser is not checked. The width
		// is set first so that the preview reads the new value.
		MemoEditActivity.setPenWidth(this.activity, progress);
		MemoEditActivity.getPenSettingView(this.activity)
				.setPenSettingInfo(MemoEditActivity.getPenSetting(this.activity),
						MemoEditActivity.getPenSetting(this.activity).getPenType());
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
