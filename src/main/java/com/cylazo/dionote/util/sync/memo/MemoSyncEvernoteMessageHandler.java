/*
 * Handler for what-0 messages from the Evernote login and token runnables. It writes the user
 * name, logged-in flag and token from the shared evernote object to preferences, then notifies any
 * callback carried in obj.
 */
package com.cylazo.dionote.util.sync.memo;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cylazo.dionote.util.sync.memo.MemoSyncManager.MemoSyncCallback;

// Message Handler
class MemoSyncEvernoteMessageHandler extends Handler {
	final private MemoSyncEvernote evernote;

	MemoSyncEvernoteMessageHandler(MemoSyncEvernote evernote) {
		this.evernote = evernote;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// mPref is reached through the class, so every instance writes to the same preference
			// store.
			SharedPreferences.Editor editor = MemoSyncEvernote.mPref.edit();
			editor.putString(MemoSyncManager.MEMO_SYNC_PREF_ID, evernote.mUsername);
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, true);
			editor.putString(MemoSyncManager.MEMO_SYNC_PREF_AUTH, evernote.mAuthToken);
			editor.commit();
			
			MemoSyncCallback callback = null;
			// Token checks post no callback, so a null obj is expected and only skips the refresh.
			callback = (MemoSyncCallback) msg.obj;
			if(callback != null)
				callback.refreshSyncInfo();
			break;
		default:
			break;
		}
	}
}
