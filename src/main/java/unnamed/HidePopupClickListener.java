/*
 * Click handler that closes the activity's first popup window and then tells the activity a popup
 * was dismissed.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class HidePopupClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public HidePopupClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    // The popup may be null or already hidden; in either case nothing happens, so the dismiss
    // notification fires only after a real close.
    if (MemoEditActivity.getPopupWindow(activity) != null
            && MemoEditActivity.getPopupWindow(activity).isShowing()) {
      MemoEditActivity.getPopupWindow(activity).dismiss();
      MemoEditActivity.onPopupDismissed(activity);
    }
  }
}
