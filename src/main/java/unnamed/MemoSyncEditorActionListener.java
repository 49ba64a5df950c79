/*
 * Lets the keyboard's Done action or an Enter key submit the login form. It does this by passing
 * the login/logout button to the shared click listener, as if the button were tapped. Returning
 * false leaves the event unconsumed.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class MemoSyncEditorActionListener implements TextView.OnEditorActionListener {
    public MemoSyncEditorActionListener(MemoSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int action, KeyEvent event) {
        if (action == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            MemoSyncActivity.getSyncClickListener(activity).onClick(MemoSyncActivity.getLoginoutButton(activity));
        }
        return false;
    }

    final MemoSyncActivity activity;
}
