/*
 * Button handler that raises the activity's seek bar by one step.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SeekBarIncreaseClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public SeekBarIncreaseClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    final int percentage = MemoEditActivity.getSeekBar(activity).getProgress();
    // Increments only while below 69, so 68 becomes 69 and 69 stays; this limit is fixed here, not
    // taken from the bar.
    if (69 > percentage) {
      MemoEditActivity.getSeekBar(activity).setProgress(percentage + 1);
    }
  }
}
