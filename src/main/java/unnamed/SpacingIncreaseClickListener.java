/*
 * Button handler that raises the line spacing seek bar by one step.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SpacingIncreaseClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public SpacingIncreaseClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    final int percentage = MemoEditActivity.getSpacingSeekBar(activity).getProgress();
    // Increments only while below 200, so 199 becomes 200 and 200 stays; this limit is fixed here.
    if (200 > percentage) {
      MemoEditActivity.getSpacingSeekBar(activity).setProgress(percentage + 1);
    }
  }
}
