/*
 * Dialog button handler that accepts overwriting. Holding the sync target's monitor, it records
 * true with the checkbox state and then wakes every thread waiting on the target. Nothing happens
 * if there is no target.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.ISyncTarget;

public final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
    final Login login;

    public OverwriteConfirmListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final ISyncTarget target = Login.getSyncManager(this.login).getSyncTarget();
        if (target != null) {
            synchronized (target) {
                target.setIsOverwrite(true, Login.getOverwriteCheckBox(this.login).isChecked());
                target.notifyAll();
            }
        }
    }
}
