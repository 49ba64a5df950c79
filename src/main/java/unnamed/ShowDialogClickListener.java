/*
 * Click handler that asks the editor activity to show its managed dialog with id 3 through the
 * Activity showDialog API.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ShowDialogClickListener implements View.OnClickListener {
  final MemoEditActivity activity;

  public ShowDialogClickListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    activity.showDialog(3);
  }
}
