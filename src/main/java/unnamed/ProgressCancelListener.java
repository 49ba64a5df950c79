package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.Login;

/**
 * The progress dialog's cancel button: raises the cancel flag, which the running target polls.
 */
public final class ProgressCancelListener implements View.OnClickListener {
    final Login login;

    public ProgressCancelListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(final View v) {
        if (Login.getSyncManager(this.login) != null) {
            Login.getSyncManager(this.login).setIsCancelSync(true);
        }
    }
}
