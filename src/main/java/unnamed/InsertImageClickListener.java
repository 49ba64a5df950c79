/*
 * Handles the insert-image button. It first delivers any pending canvas touch, then either shows
 * an over-capacity toast once the canvas image capacity has reached its limit, or opens the
 * activity's dialog 5.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;

public final class InsertImageClickListener implements View.OnClickListener {
    final MemoEditActivity activity;

    public InsertImageClickListener(MemoEditActivity this_activity) {
        this.activity = this_activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (v.equals(MemoEditActivity.getInsertImageButton(this.activity))) {
            if (MemoEditActivity.hasPendingTouch(this.activity)) {
                MemoEditActivity.getCanvasView(this.activity).onTouchEvent(MemoEditActivity.getPendingTouchEvent(this.activity));
                MemoEditActivity.setPendingTouch(this.activity, false);
            }
            // At 7168 or above no dialog opens and the toast text is formatted with 7; below that,
            // for example at 7167, dialog 5 is shown.
            if (MemoEditActivity.getCanvasView(this.activity).getImageSpritesCapacity() >= 7168) {
                MemoEditActivity.getMessageToast(this.activity).getToastForText(String.format(this.activity.getString(R.string.over_capacity_image_insert), 7)).show();
            } else {
                this.activity.showDialog(5);
            }
        }
    }
}
