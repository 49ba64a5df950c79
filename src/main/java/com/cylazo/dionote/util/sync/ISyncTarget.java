/*
 * Contract that each sync backend implements, so that SyncManager can drive login, backup and
 * restore without knowing the storage behind it. SyncManager calls login, startBackup and
 * startRestore on worker threads and turns their boolean results or exceptions into SyncCallback
 * codes. The cancel flag here is kept in step by SyncManager.setIsCancelSync.
 */
package com.cylazo.dionote.util.sync;

import java.util.ArrayList;

import com.cylazo.dionote.util.sync.SyncManager.SyncCallback;

public interface ISyncTarget {

	SyncType getType();

	boolean login(String username, String password);

	boolean logout();

	boolean getIsCancelSync();

	void setIsCancelSync(boolean mIsCancelSync);

	void checkAuth();

	boolean checkToken();

	long getLastSyncTime();

	void updateLastSyncTime(long time);

	String getUsername();

	String getPassword();

	int getRestoreNotebookCnt() throws GoogleException;

	/**
	 * True means success: SyncManager maps true to HANDLER_COMPLETE_BACKUP, and false or any
	 * exception to HANDLER_FAILED_BACKUP.
	 */
	boolean startBackup(ArrayList aNotebookList, SyncCallback aCallback)
			throws GoogleException;

	/**
	 * Restore follows the same mapping, using the RESTORE codes instead.
	 */
	boolean startRestore(ArrayList aNotebookList, SyncCallback aCallback)
			throws GoogleException;

	/**
	 * @param aIsOverwrite
	 *            overwrite essential 상태인지 여부 정보
	 * @param aResumeBackup
	 *            overwrite 선택에 따른 싱크 resume 여부
	 */
	void setIsOverwrite(boolean aIsOverwrite, boolean aResumeBackup);
	
	boolean isAvailableRestore() throws GoogleException;
	ArrayList getRestoreNotebookList() throws GoogleException;
	String[] getNotebookProj();
}
