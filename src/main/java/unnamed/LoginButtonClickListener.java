/*
 * Click handler for the login button that either logs out or logs in, depending on the activity's
 * login state. Logout clears the state, tells the sync manager to log out, adjusts the views by
 * sync type and posts code 261. Login reads credentials from the form, except for Dropbox and
 * Evernote, where the sync manager is called with no credentials.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.SyncType;

public final class LoginButtonClickListener implements View.OnClickListener {
    final Login login;

    public LoginButtonClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final View view) {
        // Clicks from any other view are ignored, which lets EditorActionSubmitListener call this
        // directly with the login button.
        if (view == Login.getLoginButton(this.login)) {
            if (Login.isLoggedIn(this.login)) {
                Login.setLoggedIn(this.login, false);
                Login.getSyncManager(this.login).logout();
                if (Login.getSyncType(this.login) != SyncType.Dropbox && Login.getSyncType(this.login) != SyncType.Evernote) {
                    // An SD card logout posts 261 and returns at once, leaving the form and
                    // chooser views unchanged.
                    if (Login.getSyncType(this.login) == SyncType.SDCard) {
                        Login.getMessageHandler(this.login).sendEmptyMessage(261);
                        return;
                    }

                    Login.getLoginForm(this.login).setVisibility(View.VISIBLE);
                    Login.getBackupRestoreChoose(this.login).setVisibility(View.GONE);
                } else {
                    Login.getBackupText(this.login).setEnabled(false);
                    Login.getRestoreText(this.login).setEnabled(false);
                }

                Login.getMessageHandler(this.login).sendEmptyMessage(261);
            } else if (Login.getSyncType(this.login) != SyncType.Dropbox && Login.getSyncType(this.login) != SyncType.Evernote) {
                String username = Login.getIdEditText(this.login).getText().toString();
                String password = Login.getPasswordEditText(this.login).getText().toString();
                // If the username or password is empty, an error toast is shown and the sync
                // manager is not contacted. Otherwise dialog 512 is shown before login starts, and
                // the result comes back through the sync callback.
                if (username.length() != 0 && password.length() != 0) {
                    this.login.showDialog(512);
                    Login.getSyncManager(this.login).login(username, password, Login.getSyncCallback(this.login));
                } else {
                    Login.getMessageToaster(this.login).getToastForResource(R.string.id_pw_error).show();
                }
            } else {
                Login.getSyncManager(this.login).login(null, null, null);
            }
        }
    }
}
