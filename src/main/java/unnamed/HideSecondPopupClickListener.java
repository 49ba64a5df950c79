/*
 * Click handler that closes the activity's second popup window and then calls the same dismiss
 * notification used for the first popup.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class HideSecondPopupClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public HideSecondPopupClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    // Null or hidden popups are skipped, so onPopupDismissed runs only when this popup was
    // actually showing and has been closed.
    if (MemoEditActivity.getSecondPopupWindow(activity) != null
            && MemoEditActivity.getSecondPopupWindow(activity).isShowing()) {
      MemoEditActivity.getSecondPopupWindow(activity).dismiss();
      MemoEditActivity.onPopupDismissed(activity);
    }
  }
}
