/*
 * Front end for syncing notebooks: it picks one backend by SyncType, then forwards login, backup,
 * restore and account calls to it. Login, backup and restore run on new threads and report back
 * only through SyncCallback, so callers must not expect results on return. setSyncTarget must be
 * called first, because most forwarding methods use the target without a null check. It also
 * offers static helpers for a spinner dialog, a network check and a gallery check.
 */
package com.cylazo.dionote.util.sync;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;

public class SyncManager {
	public static final String SYNC_PREFERENCE = "SYNC_PREFERENCE";
	public static final String SYNC_PREF_AUTH = "SYNC_PREF_AUTH";
	public static final String SYNC_PREF_LOGINED = "SYNC_LOGINED";
	public static final String SYNC_PREF_ID = "SYNC_PREF_ID";
	public static final String SYNC_PREF_PW = "SYNC_PREF_PW";
	public static final String SYNC_PREF_LAST_TIME = "SYNC_LAST_TIME";
	public static final String SYNC_SETTING = "SYNC_SETTING";
	public static final String KEY_HANDLER_DATA_ERROR_STR = "toastMsg";
	/**
	 * Result codes passed to SyncCallback.finishSync, and other values shared with UI handlers;
	 * backup and restore use the 2305–2310 range.
	 */
	public static final int HANDLER_SYNC_ERROR_TOAST = 2304;
	public static final int HANDLER_COMPLETE_BACKUP = 2305;
	public static final int HANDLER_COMPLETE_RESTORE = 2306;
	public static final int HANDLER_FAILED_BACKUP = 2307;
	public static final int HANDLER_FAILED_RESTORE = 2308;
	public static final int HANDLER_CANCELED_BACKUP = 2309;
	public static final int HANDLER_CANCELED_RESTORE = 2310;
	public static final int HANDLER_ASK_OVERWRITE = 2311;
	public static final int HANDLER_RESTORE_BREAK = 2312;
	public static final int HANDLER_CONFLICT_LIST = 2313;
	public static final int HANDLER_OUT_OF_SIZE_LIST = 2320;

	public static final int COMPLETE_RESTORE = 0;
	public static final int FAILED_RESTORE = 1;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	public static final long SYNC_3G4G_DATA_LIMITATION = 10 * 1024 * 1024;

	/**
	 * The single active backend; it stays null until setSyncTarget picks one.
	 */
	ISyncTarget mSyncTarget;
	private Context mContext;
	private DioNoteRecordStore mNotebookDataHandler;

	/**
	 * Checked once, just before a backup or restore starts; a true value ends the run with a
	 * CANCELED code.
	 */
	boolean mIsCancelSync;

	public SyncManager(Context context) {
		mContext = context;
		mNotebookDataHandler = DioNoteRecordStoreHolder.getInstance(context);
		mIsCancelSync = false;
	}

	/**
	 * Each call builds a fresh backend instance. An unmatched type leaves the previous target in
	 * place.
	 */
	public void setSyncTarget(SyncType syncType) {
		switch (syncType) {
		case Evernote:
			mSyncTarget = new SyncEvernote(mContext);
			break;
		case GoogleDrive:
			mSyncTarget = new SyncGoogleDocs(mContext);
			break;
		case Dropbox:
			mSyncTarget = new SyncDropbox(mContext);
			break;
		case SDCard:
			mSyncTarget = new SyncSDCard(mContext);
			break;
		case SDCard_ex:
			mSyncTarget = new SyncExternalSDCard(mContext);
			break;
		default:
			break;
		}
	}

	/**
	 * Dropbox login runs synchronously and never calls finishLogin; the other targets log in on a
	 * new thread. A null target fails the instanceof test, so it takes the thread branch and
	 * reports false.
	 */
	public void login(final String username, final String password,
			final SyncCallback mCallback) {
		if (mSyncTarget instanceof SyncDropbox) {
			if (mSyncTarget != null) {
				mSyncTarget.login(username, password);
			}
		} else {
			Thread st = new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isLogin = false;
					if (mSyncTarget != null) {
						isLogin = mSyncTarget.login(username, password);
					}

					if (mCallback != null) {
						mCallback.finishLogin(isLogin);
					}
				}
			});
			st.start();
		}
	}

	/**
	 * If the target is null, the thread ends without calling the callback, so the caller gets no
	 * result. Otherwise exactly one finishSync code is sent: CANCELED, COMPLETE or FAILED.
	 */
	public void backup(final SyncCallback callback, final ArrayList notebooks) {
		Thread bt = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mSyncTarget != null) {
					if (mIsCancelSync) {
						callback.finishSync(HANDLER_CANCELED_BACKUP);
					} else {
						// checkToken is called before the transfer, but its return value does not
						// change which path is taken.
						checkToken();
						try {
							if (mSyncTarget
									.startBackup(notebooks, callback)) {
								callback.finishSync(HANDLER_COMPLETE_BACKUP);
							} else {
								callback.finishSync(HANDLER_FAILED_BACKUP);
							}
						} catch (GoogleException e) {
							e.printStackTrace();
							callback.finishSync(HANDLER_FAILED_BACKUP);
						} catch (Exception e) {
							e.printStackTrace();
							callback.finishSync(HANDLER_FAILED_BACKUP);
						}
					}
				}
			}
		});
		bt.start();
	}

	/**
	 * Same flow as backup, except that no checkToken call comes before the transfer.
	 */
	public void restore(final SyncCallback callback, final ArrayList notebooks) {
		Thread rt = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mSyncTarget != null) {
					if (mIsCancelSync) {
						callback.finishSync(HANDLER_CANCELED_RESTORE);
					} else {

						try {
							if (mSyncTarget.startRestore(notebooks,
									callback)) {
								callback.finishSync(HANDLER_COMPLETE_RESTORE);
							} else {
								callback.finishSync(HANDLER_FAILED_RESTORE);
							}
						} catch (GoogleException e) {
							callback.finishSync(HANDLER_FAILED_RESTORE);
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							callback.finishSync(HANDLER_FAILED_RESTORE);
						}
					}

				}
			}

		});
		rt.start();
	}

	/**
	 * The only forwarding method that allows a null target: it returns false instead of throwing.
	 */
	public boolean checkToken() {
		boolean ret = false;
		if (mSyncTarget != null) {
			ret = mSyncTarget.checkToken();
		}
		return ret;
	}

	/**
	 * The methods below dereference mSyncTarget directly and throw NullPointerException if
	 * setSyncTarget has not run.
	 */
	public void checkAuth() {
		mSyncTarget.checkAuth();
	}

	public boolean logout() {
		return mSyncTarget.logout();
	}

	public String getUsername() {
		return mSyncTarget.getUsername();
	}

	public String getPassword() {
		return mSyncTarget.getPassword();
	}

	public long getLastSyncTime() {
		return mSyncTarget.getLastSyncTime();
	}

	public void updateLastSyncTime(long time) {
		mSyncTarget.updateLastSyncTime(time);
	}

	public ISyncTarget getSyncTarget() {
		return mSyncTarget;
	}

	/**
	 * Every method may be called on a worker thread, so implementations that touch views must move
	 * the work to the UI thread themselves.
	 */
	public interface SyncCallback {
		void finishSync(int successCode);

		void finishLogin(boolean isLogin);

		void updateProgress();

		void changeSyncTarget(String msg);

		void occurSyncError(String errMsg);

		void askOverwrite(String message);

		void sendConflictList(ArrayList<String> conflictList);

		void sendSizeOverNameList(ArrayList<String> sizeOverNameList);

		void setSyncFileCnt(int cnt);
	}

	/**
	 * Built as a non-cancelable spinner, so back does not dismiss it; the caller must show it and
	 * dismiss it.
	 */
	public static Dialog getSpinProgressDialog(Context context, String message) {
		ProgressDialog ret = new ProgressDialog(context);
		ret.setCancelable(false);
		ret.setMessage(message);
		ret.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return ret;
	}

	/**
	 * Sets both the local flag that backup and restore check and the target's own flag; a null
	 * target throws here.
	 */
	public void setIsCancelSync(boolean aCancelSync) {
		mIsCancelSync = aCancelSync;
		mSyncTarget.setIsCancelSync(aCancelSync);
	}

	public boolean getIsCancelSync() {
		return mIsCancelSync;
	}

	/**
	 * network(wifi, 3G, 4G) 연결여부
	 */
	public static boolean isNetworkReachable(Context context) {
		ConnectivityManager ConnectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = ConnectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = ConnectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo mWMax = ConnectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		boolean ret = false;
		boolean WiFi = mWifi == null ? false : mWifi.isConnected();
		boolean Mobile = mMobile == null ? false : mMobile.isConnected();
		boolean WMax = mWMax == null ? false : mWMax.isConnected();

		ret = (WiFi || Mobile || WMax);
		return ret;
	}

	/**
	 * calling gallery app
	 */
	public static boolean isFromGallery(Context context) {
		boolean ret = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).baseActivity;
			if (topActivity != null) {
				String packageName = topActivity.getPackageName();
				if (packageName != null) {
					if (packageName.contains("com.cooliris.media")) {
						ret = true;
					}
				}
			}
		}

		return ret;
	}
}
