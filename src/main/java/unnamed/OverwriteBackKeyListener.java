/*
 * Dialog key listener that treats a Back key release as declining the overwrite. It records false
 * with the checkbox state on the sync target, wakes the threads waiting on the target, and
 * dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.ISyncTarget;

public final class OverwriteBackKeyListener implements DialogInterface.OnKeyListener {
    final Login login;

    public OverwriteBackKeyListener(final Login login) {
        this.login = login;
    }

    @Override
    public final boolean onKey(final DialogInterface dlg, final int keyCode, final KeyEvent event) {
        // Back key released
        final boolean handled = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
        if (handled) {
            final ISyncTarget target = Login.getSyncManager(this.login).getSyncTarget();
            if (target != null) {
                // The choice is set and notifyAll is called while holding the target's monitor;
                // calling notifyAll without the monitor would throw IllegalMonitorStateException.
                synchronized (target) {
                    target.setIsOverwrite(false, Login.getOverwriteCheckBox(this.login).isChecked());
                    target.notifyAll();
                    dlg.dismiss();
                }
            }
        }
        return handled;
    }
}
