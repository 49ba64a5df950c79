/*
 * Button handler that lowers the font-size seek bar by one step.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class FontSizeDecreaseClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public FontSizeDecreaseClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    final int percentage = MemoEditActivity.getFontSizeSeekBar(activity).getProgress();
    // Stops at zero so progress never goes negative; for example 5 becomes 4, while 0 stays 0.
    if (percentage > 0) {
      MemoEditActivity.getFontSizeSeekBar(activity).setProgress(percentage - 1);
    }
  }
}
