/*
 * View click handler that asks the sync activity's sync manager to stop, by raising its cancel
 * flag.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class CancelSyncClickListener implements View.OnClickListener {
  final MemoSyncActivity activity;

  public CancelSyncClickListener(final MemoSyncActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    // When the activity has no sync manager, the click is ignored instead of failing.
    if (MemoSyncActivity.getSyncManager(activity) != null) {
      MemoSyncActivity.getSyncManager(activity).setIsCancelSync(true);
    }
  }
}
