/*
 * Runnable that posts code 265 to the Login activity's message handler, with a bundle saying
 * whether restore is available. It matches the message CheckTokenRunnable sends after a successful
 * Evernote token check.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.Login;

public final class EvernoteRestoreNotifier implements Runnable {
    final Login login;

    public EvernoteRestoreNotifier(final Login login) {
        this.login = login;
    }

    @Override
    public final void run() {
        final Message m = Login.getMessageHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_ENABLE_RESTORE", this.login.isRestoreAvailable());
        m.setData(bundle);
        m.what = 265;
        Login.getMessageHandler(this.login).sendMessage(m);
    }
}
