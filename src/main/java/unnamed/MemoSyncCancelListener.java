/*
 * Click listener that only finishes the memo sync activity, so any view it is attached to acts as
 * a cancel control.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class MemoSyncCancelListener implements View.OnClickListener {
    public MemoSyncCancelListener(MemoSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }

    final MemoSyncActivity activity;
}
