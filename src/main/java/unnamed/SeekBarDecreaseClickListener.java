/*
 * Button handler that lowers the activity's seek bar by one step.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SeekBarDecreaseClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public SeekBarDecreaseClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    final int percentage = MemoEditActivity.getSeekBar(activity).getProgress();
    // Stops at zero so progress never goes negative; for example 1 becomes 0, and 0 stays 0.
    if (percentage > 0) {
      MemoEditActivity.getSeekBar(activity).setProgress(percentage - 1);
    }
  }
}
