/*
 * Background thread that loads a memo by name through the activity, then sends message 15 to the
 * activity's handler so the result is handled on that handler's thread.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class LoadMemoThread extends Thread {
  final MemoEditActivity activity;

  String name;

  public LoadMemoThread(final MemoEditActivity activity, final String name) {
    this.activity = activity;
    this.name = name;
  }

  @Override
  public void run() {
    MemoEditActivity.loadMemoByName(activity, name);

    MemoEditActivity.getHandler(activity)
            .sendEmptyMessage(15);
  }
}
