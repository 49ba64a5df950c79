/*
 * Runnable run after an Evernote login: it reads the account's user name through the user store,
 * then posts message 0 carrying the callback so the handler saves the login state and refreshes
 * the caller. On a user, authentication or timeout error it writes logged-out state and sets the
 * sync-setting flag instead, and posts no message.
 */
package com.cylazo.dionote.util.sync.memo;

import android.content.SharedPreferences;
import android.os.Message;

import com.cylazo.dionote.util.sync.memo.MemoSyncManager.MemoSyncCallback;

import unnamed.InvalidAuthenticationException;
import unnamed.EDAMUserException;
import unnamed.EvernoteTimeoutException;

class MemoSyncEvernoteLoginRunnable implements Runnable {
	final private MemoSyncEvernote evernote;
	final private MemoSyncCallback callback;
	private final SharedPreferences.Editor editor;
	
	MemoSyncEvernoteLoginRunnable(MemoSyncEvernote evernote, MemoSyncCallback callback,
			SharedPreferences.Editor editor) {
		this.evernote = evernote;
		this.callback = callback;
		this.editor = editor;
	}
	
	@Override
	public void run() {
		// The callback rides in msg.obj; the handler casts it back and calls refreshSyncInfo on
		// it.
		Message msg = evernote.mMessageHandler.obtainMessage(0, callback);

		try {
			if (evernote.mUserStore != null) {
				evernote.mUsername = evernote.mUserStore.client.getUser(evernote.mAuthToken).getUsername();
			}
			evernote.mMessageHandler.sendMessage(msg);
		} catch (EDAMUserException e) {
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_SETTING, true);
			editor.commit();
			e.printStackTrace();
		} catch (InvalidAuthenticationException e) {
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_SETTING,true);
			editor.commit();
			e.printStackTrace();
		} catch (EvernoteTimeoutException e) {
			// Only the timeout path raises this flag on the shared evernote object, so other code
			// can tell a timeout from a rejected login.
			evernote.mIsPoolTimeoutException = true;
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_SETTING, true);
			editor.commit();
			e.printStackTrace();
		}
	}
}
