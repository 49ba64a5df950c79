/*
 * Button handler that lowers the line spacing seek bar by one step.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SpacingDecreaseClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public SpacingDecreaseClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    final int percentage = MemoEditActivity.getSpacingSeekBar(activity).getProgress();
    // Stops at zero so progress never goes negative; for example 10 becomes 9, and 0 stays 0.
    if (percentage > 0) {
      MemoEditActivity.getSpacingSeekBar(activity).setProgress(percentage - 1);
    }
  }
}
