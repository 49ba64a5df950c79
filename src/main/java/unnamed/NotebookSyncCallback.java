/*
 * Passes sync manager events for the notebook screen on as Messages. Progress, the current target
 * name and the file count go to the sync handler as what 0, 1 and 2. Errors and the final result
 * go to the progress handler. The running progress count is stored in the activity's list selected
 * index. The login, conflict, overwrite and size-over callbacks do nothing.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.util.sync.SyncManager;

import java.util.ArrayList;

public final class NotebookSyncCallback implements SyncManager.SyncCallback {
	public NotebookSyncCallback(NotebookCollection activity){
		this.activity = activity;
	}

	@Override
	public final void updateProgress(){
		NotebookCollection.setListSelectedIndex(activity, NotebookCollection.getListSelectedIndex(activity)+1);
		Message msg = NotebookCollection.getSyncHandler(activity).obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("currentSyncCnt", NotebookCollection.getListSelectedIndex(activity));
		msg.setData(bundle);
		msg.what = 0;
		NotebookCollection.getSyncHandler(activity).sendMessage(msg);
	}
	@Override
	public final void finishLogin(boolean result){}
	@Override
	public final void changeSyncTarget(String target) {
		Message msg = NotebookCollection.getSyncHandler(activity).obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("currentSyncName", target);
		msg.setData(bundle);
		msg.what = 1;
		NotebookCollection.getSyncHandler(activity).sendMessage(msg);
	}
	@Override
	public final void setSyncFileCnt(int cnt){
		Message msg = NotebookCollection.getSyncHandler(activity).obtainMessage();
		Bundle b = new Bundle();
		b.putInt("syncFileCnt", cnt);
		msg.setData(b);
		msg.what = 2;
		NotebookCollection.getSyncHandler(activity).sendMessage(msg);
	}
	@Override
	public final void occurSyncError(String errMsg) {
		// An error is sent as what 2304 with its text under "toastMsg", the key a failure case
		// reads for its toast.
		Message msg = NotebookCollection.getProgressHandler(activity).obtainMessage();
		Bundle b = new Bundle();
		b.putString("toastMsg", errMsg);
		msg.setData(b);
		msg.what = 2304;
		NotebookCollection.getProgressHandler(activity).sendMessage(msg);
	}
	@Override
	public final void finishSync(int syncResult){
		// The dialog is dismissed before the post, and the sync result is sent unchanged as the
		// what-code of an empty message.
		NotebookCollection.getSyncProgressDialog(activity).dismiss();
		NotebookCollection.getProgressHandler(activity).sendEmptyMessage(syncResult);
	}
	@Override
	public final void sendConflictList(ArrayList conflictList) {}
	@Override
	public final void askOverwrite(String title) { }
	@Override
	public final void sendSizeOverNameList(ArrayList msgList) {}
	
	final NotebookCollection activity;
}
