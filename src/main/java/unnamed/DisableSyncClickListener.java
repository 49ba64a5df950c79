/*
 * Dialog button handler that starts sync on the Login activity with false as its flag, the
 * counterpart of the listener passing true.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;

public final class DisableSyncClickListener implements DialogInterface.OnClickListener {
    final Login login;

    public DisableSyncClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        Login.startSync(this.login, false);
    }
}
