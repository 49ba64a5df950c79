/*
 * Runnable that sends message 262 with an empty Bundle to the sync activity's message handler each
 * time it runs.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class SyncMessageRunnable implements Runnable {
  final MemoSyncActivity activity;

  public SyncMessageRunnable(final MemoSyncActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
    // delivers it there.
    final Message msg = MemoSyncActivity.getMessageHandler(activity).obtainMessage();
    msg.setData(new Bundle());
    msg.what = 262;
    MemoSyncActivity.getMessageHandler(activity).sendMessage(msg);
  }
}
