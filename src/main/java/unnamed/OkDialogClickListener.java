/*
 * Dialog button handler that starts a sync through the sync activity on any press, regardless of
 * which button index is reported.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class OkDialogClickListener implements DialogInterface.OnClickListener {
  final MemoSyncActivity activity;

  public OkDialogClickListener(final MemoSyncActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    MemoSyncActivity.startSync(activity);
  }
}
