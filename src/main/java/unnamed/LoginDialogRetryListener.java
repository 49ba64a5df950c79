/*
 * Dialog button handler that starts the purchase flow on the Login activity, whichever dialog or
 * button triggered it.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;

public final class LoginDialogRetryListener implements DialogInterface.OnClickListener {
    final Login login;

    public LoginDialogRetryListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        Login.startPurchase(this.login);
    }
}
