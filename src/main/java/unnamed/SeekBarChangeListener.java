/*
 * Seek bar listener that applies every progress value as the font size, storing it on the activity
 * and setting it on the text renderer; drag start and stop are ignored.
 */
package unnamed;

import android.widget.SeekBar;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
  final MemoEditActivity activity;

  public SeekBarChangeListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {

  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {

  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    // fromUser is not checked, so setProgress calls from the step buttons are applied in the same
    // way as user drags.
    MemoEditActivity.setFontSize(activity, progress);
    MemoEditActivity.getTextRenderer(activity).setTextSize(progress);
  }
}
