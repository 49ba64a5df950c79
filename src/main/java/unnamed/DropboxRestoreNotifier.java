/*
 * Runnable that posts code 263 to the Login activity's message handler, with a bundle saying
 * whether restore is available. It is the same message CheckTokenRunnable sends after a successful
 * Dropbox token check, but it skips the token check.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.Login;

public final class DropboxRestoreNotifier implements Runnable {
    final Login login;

    public DropboxRestoreNotifier(final Login login) {
        this.login = login;
    }

    @Override
    public final void run() {
        final Message m = Login.getMessageHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_ENABLE_RESTORE", this.login.isRestoreAvailable());
        m.setData(bundle);
        m.what = 263;
        Login.getMessageHandler(this.login).sendMessage(m);
    }
}
