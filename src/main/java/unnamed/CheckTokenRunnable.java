/*
 * Runnable that checks the stored sync token, records the result as the Login activity's login
 * state, and reports the outcome to its message handler. On success the message carries whether
 * restore is available and a code chosen by sync type; on failure only an empty code is sent.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.SyncType;

public final class CheckTokenRunnable implements Runnable {
    final Login login;

    public CheckTokenRunnable(final Login login) {
        this.login = login;
    }

    @Override
    public final void run() {
        // The login state is stored first, so the branch below reads the token check's result back
        // through the activity.
        Login.setLoggedIn(this.login, Login.getSyncManager(this.login).checkToken());
        if (Login.isLoggedIn(this.login)) {
            final Message m = Login.getMessageHandler(this.login).obtainMessage();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_IS_ENABLE_RESTORE", this.login.isRestoreAvailable());
            m.setData(bundle);
            // Dropbox gets 263, Evernote 265 and any other type 259; the Evernote branch sends and
            // returns early, so its message is not sent a second time.
            if (Login.getSyncType(this.login) == SyncType.Dropbox) {
                m.what = 263;
            } else {
                if (Login.getSyncType(this.login) == SyncType.Evernote) {
                    m.what = 265;
                    Login.getMessageHandler(this.login).sendMessage(m);
                    return;
                }

                m.what = 259;
            }

            Login.getMessageHandler(this.login).sendMessage(m);
        } else if (Login.getSyncType(this.login) == SyncType.Dropbox || Login.getSyncType(this.login) == SyncType.Evernote) {
            Login.getMessageHandler(this.login).sendEmptyMessage(262);
        } else {
            Login.getMessageHandler(this.login).sendEmptyMessage(260);
        }
    }
}
