/*
 * Contract for a memo sync backend: login, token check and logout manage the session, startSync
 * runs one sync, and a cancel flag is stored and read.
 */
package com.cylazo.dionote.util.sync.memo;

import com.cylazo.dionote.util.sync.GoogleException;
import com.cylazo.dionote.util.sync.memo.MemoSyncManager.MemoSyncCallback;

public interface IMemoSyncTarget {
	boolean login(String id, String pw);
	boolean checkToken(MemoSyncCallback callback);
	boolean logout();
	boolean startSync(MemoSyncCallback callback) throws GoogleException;
	
	void setIsCancelSync(boolean isCancel);
	boolean getIsCancelSync();
}
