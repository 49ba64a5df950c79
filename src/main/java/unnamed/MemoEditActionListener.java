/*
 * Callback that sets the activity's needs-refresh flag to true each time its action fires; it
 * never clears the flag.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoEditActionListener implements MemoEditActionInterface {
    final MemoEditActivity activity;

    public MemoEditActionListener(MemoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        MemoEditActivity.setNeedsRefresh(activity, true);
    }
}
