/*
 * Dialog button handler that starts sync on the Login activity with true as its flag, mirroring
 * the listener that passes false.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;

public final class EnableSyncClickListener implements DialogInterface.OnClickListener {
    final Login login;

    public EnableSyncClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        Login.startSync(this.login, true);
    }
}
