/*
 * Dialog button handler that declines overwriting. It records false with the checkbox state on the
 * sync target while holding the target's monitor and wakes the waiting threads, like the Back key
 * listener but without dismissing the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.ISyncTarget;

public final class OverwriteDeclineListener implements DialogInterface.OnClickListener {
    final Login login;

    public OverwriteDeclineListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final ISyncTarget target = Login.getSyncManager(this.login).getSyncTarget();
        if (target != null) {
            synchronized (target) {
                target.setIsOverwrite(false, Login.getOverwriteCheckBox(this.login).isChecked());
                target.notifyAll();
            }
        }
    }
}
