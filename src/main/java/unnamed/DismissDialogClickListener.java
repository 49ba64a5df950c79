/*
 * Dialog button handler for the sync activity whose click runs no code of its own, so the press
 * triggers nothing further.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
  final MemoSyncActivity activity;

  public DismissDialogClickListener(final MemoSyncActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Nothing to do
  }
}
