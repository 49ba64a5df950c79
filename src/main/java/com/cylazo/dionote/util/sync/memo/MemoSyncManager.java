/*
 * Entry point the UI uses for memo sync. setSyncTarget picks the Evernote or Google Drive backend,
 * and every other call goes to that target. login and sync run on new threads and report through a
 * MemoSyncCallback from those threads, while checkToken and logout run on the caller's thread.
 * setSyncTarget must come first: without a target, login reports false, checkToken returns false
 * and sync does nothing, while logout and setIsCancelSync dereference the target directly.
 */
package com.cylazo.dionote.util.sync.memo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.cylazo.dionote.util.sync.GoogleException;
import com.cylazo.dionote.util.sync.SyncType;

import java.util.ArrayList;

public class MemoSyncManager {
	IMemoSyncTarget mSyncTarget;
	/**
	 * Read once when a sync thread starts; cancelling during a run relies on the target's own copy
	 * of the flag.
	 */
	boolean mIsCancelSync;

	// Context for Sync
	private Context mContext;
				
	// Preference
	public static final String MEMO_SYNC_PREFERENCE = "MEMO_SYNC_PREFERENCE";
	public static final String MEMO_SYNC_PREF_ID = "MEMO_SYNC_PREF_ID";
	public static final String MEMO_SYNC_PREF_PW = "MEMO_SYNC_PREF_PW";
	public static final String MEMO_SYNC_PREF_LOGINED = "MEMO_SYNC_LOGINED";
	public static final String MEMO_SYNC_PREF_LAST_TIME = "MEMO_SYNC_LAST_TIME";
	public static final String MEMO_SYNC_PREF_AUTH = "MEMO_SYNC_PREF_AUTH";
	public static final String MEMO_SYNC_SETTING = "MEMO_SYNC_SETTING";
	
	// Handler
	public static final int HANDLER_SYNC_ERROR_TOAST = 2304;
	/**
	 * Result codes that sync passes to MemoSyncCallback.finishSync.
	 */
	public static final int HANDLER_SYNC_COMPLETE = 2305;
	public static final int HANDLER_SYNC_FAILED = 2306;
	public static final int HANDLER_SYNC_CANCELED = 2307;

	// Sent data by Handler
	public static final String KEY_HANDLER_DATA_ERROR_STR = "toastMsg";
	
	public MemoSyncManager(Context context){
		mContext = context;
		mIsCancelSync = false;
	}

	public void setSyncTarget(SyncType target) {
		switch (target) {
		case Evernote:
			mSyncTarget = new MemoSyncEvernote(mContext);
			break;
		case GoogleDrive:
			mSyncTarget = new MemoSyncGDrive(mContext);
			break;
		// Any other type leaves the previous target unchanged.
		default:
			break;
		}
	}
	
	public void login(final String id, final String password, final MemoSyncCallback callback){
		// Runs on its own thread so the backend's network login stays off the caller's thread; the
		// callback gets false when no target is set.
		new Thread(new Runnable() {
			
			public void run() {
				boolean result = false;
				
				if(mSyncTarget != null){
					result = mSyncTarget.login(id, password);
				}
				if(callback != null)
					callback.finishLogin(result);
			}
		}).start();
	}
	
	/**
	 * Runs on the calling thread, and the Google Drive target makes a network login inside this
	 * call.
	 */
	public boolean checkToken(MemoSyncCallback callback){
		boolean result = false;
		if(mSyncTarget != null)
			result = mSyncTarget.checkToken(callback);
		return result;
	}
	
	public boolean logout(){	
		// Requires a target; with none set this throws NullPointerException.
		return mSyncTarget.logout();
	}
	
	/**
	 * Start Sync
	 */
	public void sync(final MemoSyncCallback callback) {
		Thread syncThread = new Thread(new Runnable() {

			public void run() {
				// With no target the thread ends without calling the callback at all.
				if(mSyncTarget != null){
					if (mIsCancelSync) {
						callback.finishSync(HANDLER_SYNC_CANCELED);
					} else {
						try {
							// true gives COMPLETE; false, as on low storage, or a GoogleException
							// gives FAILED.
							if (mSyncTarget.startSync(callback)) {
								callback.finishSync(HANDLER_SYNC_COMPLETE);
							} else {
								callback.finishSync(HANDLER_SYNC_FAILED);
							}
						} catch (GoogleException e) {
							callback.finishSync(HANDLER_SYNC_FAILED);
							e.printStackTrace();
						}
					}
				}
			}
		});
		syncThread.start();
	}
	
	/**
	 * Set Cancel Sync
	 * @param isCancel isCancel
	 */
	public void setIsCancelSync(boolean isCancel) {
		mIsCancelSync = isCancel;
		// Also passes the flag to the target so a running sync can see it; a target must already
		// be set.
		mSyncTarget.setIsCancelSync(isCancel);
	}

	/**
	 * Get is canceled sync
	 * @return true:canceled, false
	 */
	public boolean getIsCancelSync() {
		return mIsCancelSync;
	}

	public static Dialog getSpinProgressDialog(Context context, String msg){
		ProgressDialog dialog = new ProgressDialog(context);
		
		// Not cancelable, so the user cannot close the dialog while work runs.
		dialog.setCancelable(false);
		dialog.setMessage(msg);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		return dialog;
	}
	
	/**
	 * Implemented by the caller; sync and login call its methods from background threads.
	 */
	public static interface MemoSyncCallback{
		void finishLogin(boolean result);
		void sendConflictList(ArrayList conflictList);
		void sendChangeNameList(ArrayList changeNameList);
		void sendSyncErrorList();
		void sendSizeOverNameList(ArrayList sizeOverNameList);
		void finishSync(int resultCode);
		void updateProgress();
		void occurSyncError(String msg);
		void setSyncFileCnt(int cnt);
		void refreshSyncInfo();
	}
}
