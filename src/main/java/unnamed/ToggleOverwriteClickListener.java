/*
 * Click handler that starts sync through the checked path based on the stored restore mode: mode 0
 * passes true, mode 1 passes false, and any other mode does nothing.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.Login;

public final class ToggleOverwriteClickListener implements View.OnClickListener {
    final Login login;

    public ToggleOverwriteClickListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final View button) {
        if (Login.getRestoreMode(this.login) == 0) {
            Login.startSyncWithCheck(this.login, true);
        } else if (Login.getRestoreMode(this.login) == 1) {
            Login.startSyncWithCheck(this.login, false);
        }
    }
}
