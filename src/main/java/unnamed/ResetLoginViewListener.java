/*
 * Dialog button handler that sets restore mode 1, starts sync with a false flag through the
 * checked path, and then hides the backup/restore chooser and the login button.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.cylazo.dionote.activity.Login;

public final class ResetLoginViewListener implements DialogInterface.OnClickListener {
    final Login login;

    public ResetLoginViewListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // ToggleOverwriteClickListener later maps mode 1 to the same false flag.
        Login.setRestoreMode(this.login, 1);
        Login.startSyncWithCheck(this.login, false);
        // The chooser may be null.
        if (Login.getBackupRestoreChoose(this.login) != null) {
            Login.getBackupRestoreChoose(this.login).setVisibility(View.GONE);
        }
        Login.getLoginButton(this.login).setVisibility(View.GONE);
    }
}
