/*
 * Runnable that confirms a stored Evernote token by fetching the account's user name and then
 * posts message 0 to the shared handler, which saves the logged-in state. On a user,
 * authentication or timeout error it only marks the preference as logged out and posts nothing.
 */
package com.cylazo.dionote.util.sync.memo;

import android.content.SharedPreferences;
import android.os.Message;

import unnamed.InvalidAuthenticationException;
import unnamed.EDAMUserException;
import unnamed.EvernoteTimeoutException;

class MemoSyncEvernoteCheckTokenRunnable implements Runnable {
	final private MemoSyncEvernote evernote;
	private final SharedPreferences.Editor editor;

	MemoSyncEvernoteCheckTokenRunnable(MemoSyncEvernote evernote, SharedPreferences.Editor editor) {
		this.evernote = evernote;
		this.editor = editor;
	}

	@Override
	public void run() {
		Message msg = evernote.mMessageHandler.obtainMessage();

		try {
			// Without a user store the fetch is skipped and the message is still sent, carrying
			// whatever mUsername already holds.
			if (evernote.mUserStore != null) {
				evernote.mUsername = evernote.mUserStore.client.getUser(evernote.mAuthToken).getUsername();
			}

			// What 0 is the only case the handler acts on; obj stays null here, so the handler
			// makes no refreshSyncInfo call.
			msg.what = 0;
			evernote.mMessageHandler.sendMessage(msg);
		} catch (EDAMUserException e) {
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
			editor.commit();
			e.printStackTrace();
		} catch (InvalidAuthenticationException e) {
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
			editor.commit();
			e.printStackTrace();
		} catch (EvernoteTimeoutException e) {
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
			editor.commit();
			e.printStackTrace();
		}		
	}
}
