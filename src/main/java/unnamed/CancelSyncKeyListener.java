/*
 * Dialog key listener that, when the Back key is released, asks the login screen's sync manager to
 * cancel the running sync. The key counts as handled only when such a manager exists.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cylazo.dionote.activity.Login;

public final class CancelSyncKeyListener implements DialogInterface.OnKeyListener {
    final Login login;

    public CancelSyncKeyListener(final Login login) {
        this.login = login;
    }

    @Override
    public final boolean onKey(final DialogInterface dlg, final int keyCode, final KeyEvent event) {
        // Back key released
        boolean handled = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
        if (handled) {
            if (Login.getSyncManager(this.login) != null) {
                Login.getSyncManager(this.login).setIsCancelSync(true);
                return handled;
            }
            // Without a sync manager there is nothing to cancel, so the event is reported
            // unhandled and the dialog's default Back handling runs.
            handled = false;
        }
        return handled;
    }
}
