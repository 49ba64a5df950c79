/*
 * Runnable that reloads the current memo through the activity each time it is run.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ReloadRunnable implements Runnable {
  final MemoEditActivity activity;

  public ReloadRunnable(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    MemoEditActivity.reloadMemo(activity);
  }
}
