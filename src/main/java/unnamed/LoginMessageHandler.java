package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.Login;

/**
 * Turns Login's login, token and sync result codes into UI changes on the UI thread. Unknown codes
 * are ignored.
 */
public final class LoginMessageHandler extends Handler {
    // 2305 to 2310: backup and restore alternate for complete, failed and canceled.
    private static final int[] SYNC_RESULT_TEXTS = { R.string.complete_backup, R.string.complete_restore,
            R.string.failed_backup, R.string.failed_restore, R.string.canceled_backup, R.string.canceled_restore };

    final Login login;

    public LoginMessageHandler(final Login login) {
        this.login = login;
    }

    @Override
    public final void handleMessage(final Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
        case 258:
            // Login succeeded: the form gives way to the chooser, then the token check refreshes it.
            dismissProgress();
            Login.getLoginForm(this.login).setVisibility(View.GONE);
            Login.getBackupRestoreChoose(this.login).setVisibility(View.VISIBLE);
            Login.getLoginButton(this.login).setText(R.string.log_out);
            // falls through
        case 257:
            new Thread(Login.getRefreshTask(this.login)).start();
            break;
        case 259:
        case 263:
        case 265:
            Login.getBackupText(this.login).setEnabled(true);
            Login.getRestoreText(this.login).setEnabled(bundle.getBoolean("KEY_IS_ENABLE_RESTORE"));
            Login.getLoginButton(this.login).setText(R.string.log_out);
            break;
        case 260:
            Login.getLoginForm(this.login).setVisibility(View.VISIBLE);
            Login.getBackupRestoreChoose(this.login).setVisibility(View.GONE);
            Login.getLoginButton(this.login).setText(R.string.log_in);
            break;
        case 261:
            // Reset after logout, or at start when not logged in. The chooser itself is left as
            // it is, so the SD card targets, which never log in, keep it.
            Login.getBackupRestoreLayout(this.login).setVisibility(View.GONE);
            Login.getLoginButton(this.login).setText(R.string.log_in);
            Login.getIdEditText(this.login).setText("");
            Login.getPasswordEditText(this.login).setText("");
            break;
        case 262:
            dismissProgress();
            Login.getMessageToaster(this.login).getToastForResource(R.string.login_fail).show();
            Login.getBackupText(this.login).setEnabled(false);
            Login.getRestoreText(this.login).setEnabled(false);
            Login.getLoginButton(this.login).setText(R.string.log_in);
            break;
        case 2304:
            final String errMsg = bundle.getString("toastMsg");
            if (errMsg != null && !errMsg.isEmpty()) {
                Login.getMessageToaster(this.login).getToastForText(errMsg).show();
            } else {
                Login.getMessageToaster(this.login).getToastForResource(R.string.sync_fail).show();
            }
            break;
        case 2305:
        case 2306:
            // A finished backup or restore changes what can be restored; the token check reports it.
            new Thread(Login.getRefreshTask(this.login)).start();
            // falls through
        case 2307:
        case 2308:
        case 2309:
        case 2310:
            Login.getMessageToaster(this.login).getToastForResource(SYNC_RESULT_TEXTS[msg.what - 2305]).show();
            break;
        case 2311:
            this.login.showDialog(0x203, bundle);
            break;
        case 2313:
            this.login.showDialog(0x207, bundle);
            break;
        case 2320:
            this.login.showDialog(0x208, bundle);
            break;
        default:
            break;
        }
    }

    private void dismissProgress() {
        // Dialog 0x200 was never shown when the login did not start from the form.
        try {
            this.login.dismissDialog(0x200);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
