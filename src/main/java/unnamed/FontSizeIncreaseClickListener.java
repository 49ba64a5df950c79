/*
 * Button handler that raises the font-size seek bar by one step.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class FontSizeIncreaseClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public FontSizeIncreaseClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    final int percentage = MemoEditActivity.getFontSizeSeekBar(activity).getProgress();
    // Increments only while below 72, so 71 becomes 72 and 72 stays; this limit is fixed here
    // rather than read from the bar's max.
    if (72 > percentage) {
      MemoEditActivity.getFontSizeSeekBar(activity).setProgress(percentage + 1);
    }
  }
}
