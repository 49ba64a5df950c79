/*
 * Sync callback that turns each event from the sync manager into a Message for the Login activity,
 * so results from the sync side reach the UI through handlers. Progress events (target name, file
 * count, step count) go to the progress handler with codes 0 to 2. Results, errors, conflict lists
 * and overwrite questions go to the message handler. The activity's sync progress counter is
 * shared state and is incremented here once per update.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.sync.SyncManager;

import java.util.ArrayList;

public final class LoginSyncCallback implements SyncManager.SyncCallback {
    final Login login;

    public LoginSyncCallback(final Login login) {
        this.login = login;
    }

    @Override
    public final void askOverwrite(final String noteId) {
        final Message m = Login.getMessageHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putString("KEY_NOTE_ID", noteId);
        m.setData(bundle);
        // The note id travels under KEY_NOTE_ID with code 2311. The answer comes back through the
        // overwrite listeners, which set the choice on the sync target and call notifyAll on it.
        m.what = 2311;
        Login.getMessageHandler(this.login).sendMessage(m);
    }

    @Override
    public final void changeSyncTarget(final String targetName) {
        final Message m = Login.getProgressHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putString("currentSyncName", targetName);
        m.setData(bundle);
        m.what = 1;
        Login.getProgressHandler(this.login).sendMessage(m);
    }

    @Override
    public final void finishLogin(final boolean result) {
        // The login state is stored before the message is sent, so the handler sees the new state:
        // 258 on success, 262 on failure.
        Login.setLoggedIn(this.login, result);
        Login.getMessageHandler(this.login).sendEmptyMessage(Login.isLoggedIn(this.login) ? 258 : 262);
    }

    @Override
    public final void finishSync(final int resultCode) {
        // The progress dialog is dismissed first, then the result code itself is posted as the
        // message code, so the sync manager chooses which code the handler receives.
        Login.getProgressDialog(this.login).dismiss();
        Login.getMessageHandler(this.login).sendEmptyMessage(resultCode);
    }

    @Override
    public final void occurSyncError(final String msg) {
        final Message m = Login.getMessageHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putString("toastMsg", msg);
        m.setData(bundle);
        m.what = 2304;
        Login.getMessageHandler(this.login).sendMessage(m);
    }

    @Override
    public final void sendConflictList(final ArrayList list) {
        final Message m = Login.getMessageHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_IS_CONFLICT_LIST", list);
        m.setData(bundle);
        m.what = 2313;
        Login.getMessageHandler(this.login).sendMessage(m);
    }

    @Override
    public final void sendSizeOverNameList(final ArrayList list) {
        final Message m = Login.getMessageHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_IS_OUT_OF_SIZE_LIST", list);
        m.setData(bundle);
        m.what = 2320;
        Login.getMessageHandler(this.login).sendMessage(m);
    }

    @Override
    public final void setSyncFileCnt(final int fileCount) {
        final Message m = Login.getProgressHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putInt("syncFileCnt", fileCount);
        m.setData(bundle);
        m.what = 2;
        Login.getProgressHandler(this.login).sendMessage(m);
    }

    @Override
    public final void updateProgress() {
        // The counter is read back after the increment, so the first update reports 1, the second
        // 2, and so on.
        Login.setSyncProgress(this.login, Login.getSyncProgress(this.login) + 1);
        final Message m = Login.getProgressHandler(this.login).obtainMessage();
        final Bundle bundle = new Bundle();
        bundle.putInt("currentSyncCnt", Login.getSyncProgress(this.login));
        m.setData(bundle);
        m.what = 0;
        Login.getProgressHandler(this.login).sendMessage(m);
    }
}
