/*
 * Receives memo sync events from the sync manager and passes each one to the activity as a
 * Message, leaving the UI changes to the handlers. Progress and file-count updates go to the
 * progress handler as what 0 and what 2. Login, errors, final results and name lists go to the
 * message handler under the codes it handles. The running progress count is kept on the activity.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.MemoSyncActivity;
import com.cylazo.dionote.util.sync.memo.MemoSyncManager;

import java.util.ArrayList;

public final class MemoSyncProgressCallback implements MemoSyncManager.MemoSyncCallback {
    public MemoSyncProgressCallback(MemoSyncActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void updateProgress() {
        // Each call adds one to the activity's count and sends the new total under
        // "currentSyncCnt". Nothing here resets that count.
        MemoSyncActivity.setSyncProgress(activity, MemoSyncActivity.getSyncProgress(activity) + 1);
        Message msg = MemoSyncActivity.getProgressHandler(activity).obtainMessage();
        
        Bundle bundle = new Bundle();
        bundle.putInt("currentSyncCnt", MemoSyncActivity.getSyncProgress(activity));
        msg.setData(bundle);
        msg.what = 0;
        MemoSyncActivity.getProgressHandler(activity).sendMessage(msg);
    }

    @Override
    public final void finishLogin(boolean result) {
    	MemoSyncActivity.setLoggedIn(activity, result);
    	// A true result sends 259, which shows the logged-in layout. A false result sends 260,
    	// which resets the form and shows the login failure toast.
    	MemoSyncActivity.getMessageHandler(activity).sendEmptyMessage(MemoSyncActivity.isLoggedIn(activity) ? 259 : 260);
    }

    @Override
    public final void setSyncFileCnt(int totalCount) {
        Message msg = MemoSyncActivity.getProgressHandler(activity).obtainMessage();
        Bundle b = new Bundle();
        b.putInt("syncFileCnt", totalCount);
        msg.setData(b);
        msg.what = 2;
        MemoSyncActivity.getProgressHandler(activity).sendMessage(msg);
    }

    @Override
    public final void occurSyncError(String errorMsg) {
        Message msg = MemoSyncActivity.getMessageHandler(activity).obtainMessage();
        Bundle b = new Bundle();
        b.putString("toastMsg", errorMsg);
        msg.setData(b);
        msg.what = 2304;
        MemoSyncActivity.getMessageHandler(activity).sendMessage(msg);
    }

    @Override
    public final void finishSync(int result) {
        // The dialog is dismissed before the post, and the result is used as the what-code
        // unchanged. For example, 2305 gives the completion toast and 2307 gives the cancel toast.
        MemoSyncActivity.getProgressDialog(activity).dismiss();
        MemoSyncActivity.getMessageHandler(activity).sendEmptyMessage(result);
    }

    @Override
    public final void sendConflictList(ArrayList conflictList) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_CONFLICT_LIST", conflictList);

        Message msg = MemoSyncActivity.getMessageHandler(activity).obtainMessage(263);
        msg.setData(bundle);
        MemoSyncActivity.getMessageHandler(activity).sendMessage(msg);
    }

    @Override
    public final void sendSizeOverNameList(ArrayList sizeOverNameList) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_SIZE_OVER_LIST", sizeOverNameList);

        Message msg = MemoSyncActivity.getMessageHandler(activity).obtainMessage(264);
        msg.setData(bundle);
        MemoSyncActivity.getMessageHandler(activity).sendMessage(msg);
    }

    @Override
    public final void sendSyncErrorList() {
        // This callback attaches no data, so dialog 516 gets the empty bundle that getData
        // creates.
        Message msg = MemoSyncActivity.getMessageHandler(activity).obtainMessage(265);
        MemoSyncActivity.getMessageHandler(activity).sendMessage(msg);
    }

    @Override
    public final void sendChangeNameList(ArrayList changeNameList) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_CHANGE_TITLE_LIST", changeNameList);

        Message msg = MemoSyncActivity.getMessageHandler(activity).obtainMessage(272);
        msg.setData(bundle);
        MemoSyncActivity.getMessageHandler(activity).sendMessage(msg);
    }

    @Override
    public final void refreshSyncInfo() {
        MemoSyncActivity.showLastSyncTime(activity);
    }

    final MemoSyncActivity activity;
}
