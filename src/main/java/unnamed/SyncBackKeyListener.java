/*
 * Key listener for the sync dialog that turns a back press into a request to cancel the running
 * sync.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class SyncBackKeyListener implements DialogInterface.OnKeyListener {
  final MemoSyncActivity activity;

  public SyncBackKeyListener(final MemoSyncActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    // Acting only on ACTION_UP handles each back press once; with no sync manager the key is
    // returned unconsumed, so the dialog's default back handling applies.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      if (MemoSyncActivity.getSyncManager(activity) != null) {
        MemoSyncActivity.getSyncManager(activity).setIsCancelSync(true);
        return true;
      }
    }

    return false;
  }
}
