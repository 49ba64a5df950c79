/*
 * Cancel listener that, when the dialog is cancelled, sets result code 0
 * (Activity.RESULT_CANCELED) on the Login activity and finishes it.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.Login;

public final class LoginCancelListener implements DialogInterface.OnCancelListener {
    final Login login;

    public LoginCancelListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.login.setResult(0);
        this.login.finish();
    }
}
