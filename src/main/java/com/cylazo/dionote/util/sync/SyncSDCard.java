/*
 * Backs up notebook folders from the notebook root into per-notebook zip files under a backup
 * root, and restores chosen zips back into that root. startBackup and startRestore are called with
 * a SyncManager.SyncCallback and report through it: the file count, progress, errors, cancellation
 * and the overwrite question. During a restore the worker thread blocks on this object while the
 * UI answers through setIsOverwrite. The last sync time is kept in a preference file named after
 * getType(), so a subclass that overrides getType and getBackupRoot, as SyncExternalSDCard does,
 * gets separate settings and a separate folder.
 */
package com.cylazo.dionote.util.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.FileUtils;
import unnamed.ZipUtils;

/**
 * Backup target on the device's own storage: each notebook folder is zipped to
 * <backup root>/<notebook>/<notebook>.zip, and restore unzips it back and rebuilds the rows as the
 * Dropbox restore does. It needs no sign-in and no network.
 */
public class SyncSDCard implements ISyncTarget {
	/**
	 * The notebook columns this target asks for, returned by getNotebookProj.
	 */
	private static final String[] SDCARD_NOTEBOOK_PROJ = new String[] { "_id", "KEY_COVER_TITLE_STRING", "KEY_IS_DELETED" };

	private Context mContext;
	private SharedPreferences mPref;
	/**
	 * Checked before each notebook in both loops, so a cancel takes effect between notebooks, not
	 * in the middle of a zip or unzip.
	 */
	private boolean mIsCancelSync = false;
	/**
	 * The answer to the last overwrite question; it starts true, so an existing notebook is
	 * overwritten when no question was asked or the wait was interrupted.
	 */
	private boolean mIsOverwrite = true;
	/**
	 * Once the user asks not to be asked again, every later existing notebook in the same restore
	 * reuses mIsOverwrite without a dialog; startRestore resets it to false.
	 */
	private boolean mIsRemoveQuestion = false;

	public SyncSDCard(Context context) {
		mContext = context;
		// getType() runs here, in the superclass constructor, so a subclass override is used and
		// gets its own preference file; the override must return a constant because the subclass's
		// fields are not set yet.
		mPref = context.getSharedPreferences(getType().toString() + "SYNC_PREFERENCE", 0);
	}

	String getBackupRoot() {
		return DioNotePlusApp.backupDir;
	}

	private File getBackupZip(String notebookName) {
		// Notebook "Work" maps to <root>/Work/Work.zip; getRestoreNotebookList uses the same rule
		// to decide which folders are restorable.
		return new File(getBackupRoot() + "/" + notebookName + "/" + notebookName + ".zip");
	}

	@Override
	public SyncType getType() {
		return SyncType.SDCard;
	}

	@Override
	public boolean login(String username, String password) {
		return true;
	}

	@Override
	public boolean logout() {
		return true;
	}

	@Override
	public boolean getIsCancelSync() {
		return mIsCancelSync;
	}

	@Override
	public void setIsCancelSync(boolean isCancelSync) {
		mIsCancelSync = isCancelSync;
	}

	@Override
	public void checkAuth() {
	}

	@Override
	public boolean checkToken() {
		return true;
	}

	@Override
	public long getLastSyncTime() {
		return mPref.getLong("SYNC_LAST_TIME", 0);
	}

	@Override
	public void updateLastSyncTime(long time) {
		mPref.edit().putLong("SYNC_LAST_TIME", time).commit();
	}

	@Override
	public String getUsername() {
		return null;
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public int getRestoreNotebookCnt() {
		// Lists the backup root on every call; nothing is cached.
		return getRestoreNotebookList().size();
	}

	@Override
	public boolean startBackup(ArrayList backupNotebookList, SyncManager.SyncCallback callback) {
		if (backupNotebookList == null) {
			return false;
		}
		// The count is set before the loop, so notebooks skipped as non-folders leave progress
		// short of the count.
		callback.setSyncFileCnt(backupNotebookList.size());
		for (String notebookName : (ArrayList<String>) backupNotebookList) {
			if (mIsCancelSync) {
				// backup cancelled
				callback.finishSync(2309);
				return false;
			}
			File source = new File(DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName);
			if (!source.isDirectory()) {
				continue;
			}
			// Sizes are compared in whole megabytes with integer division: a 1.5 MB folder counts
			// as 1 and anything under 1 MB counts as 0.
			if (!FileUtils.hasEnoughStorage(FileUtils.folderSize(source) / 1024 / 1024)) {
				callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
				return false;
			}
			File zipFile = getBackupZip(notebookName);
			// Creates <root>/<notebook>/ so the zip can be written even on a first backup.
			zipFile.getParentFile().mkdirs();
			try {
				ZipUtils.zipFolder(source.getAbsolutePath(), zipFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				// One failed zip stops the whole backup; notebooks after it are not backed up.
				callback.occurSyncError(String.format(mContext.getString(R.string.failed_backup), notebookName));
				return false;
			}
			callback.updateProgress();
		}
		return true;
	}

	@Override
	public boolean startRestore(ArrayList restoreNotebookList, SyncManager.SyncCallback callback) {
		if (restoreNotebookList == null || restoreNotebookList.isEmpty()) {
			return false;
		}
		mIsRemoveQuestion = false;
		// Two progress steps per notebook: one after the storage check and one after its rows are
		// rebuilt. A notebook the user chooses not to overwrite gets only one step.
		callback.setSyncFileCnt(restoreNotebookList.size() * 2);
		DioNoteRecordStore dioNoteRecordStore = DioNoteRecordStoreHolder.getInstance(mContext);

		// Walks the zips that exist on disk and keeps those the caller asked for, so a requested
		// name with no zip is silently passed over.
		for (String notebookName : getRestoreNotebookList()) {
			if (mIsCancelSync) {
				// restore cancelled
				callback.finishSync(2310);
				return false;
			}
			if (!restoreNotebookList.contains(notebookName)) {
				continue;
			}
			File zipFile = getBackupZip(notebookName);
			// The worker waits here until the overwrite dialog's listener answers through
			// setIsOverwrite and notifyAll.
			synchronized (this) {
				// Only a notebook whose cover title already exists needs a question; a new one is
				// restored straight away.
				if (dioNoteRecordStore.existsCoverTitle(notebookName)) {
					if (!mIsRemoveQuestion) {
						callback.askOverwrite(notebookName);
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							mIsOverwrite = true;
						}
					}
					if (!mIsOverwrite) {
						callback.updateProgress();
						continue;
					}
				}
			}
			if (!FileUtils.hasEnoughStorage(zipFile.length() / 1024 / 1024)) {
				callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
				return false;
			}
			callback.updateProgress();

			String notebookPath = DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName;
			// The target folder is created before unzipping over it; the existing files are not
			// removed first.
			FileUtils.createPath(notebookPath, false, true);
			try {
				ZipUtils.unzip(zipFile, new File(notebookPath));
			} catch (Exception e) {
				e.printStackTrace();
				callback.occurSyncError(mContext.getString(R.string.failed_restore));
				// A failed unzip reports an error but goes on with the next notebook, unlike a
				// failed backup.
				continue;
			}
			// Rebuilds the database rows through the Dropbox target's routine, with the zip's
			// modified time as the time given for the notebook.
			if (!SyncDropbox.restoreNotebookRows(mContext, notebookName, zipFile.lastModified())) {
				continue;
			}
			callback.updateProgress();
		}
		return true;
	}

	@Override
	public void setIsOverwrite(boolean isOverwrite, boolean isRemoveQuestion) {
		mIsOverwrite = isOverwrite;
		mIsRemoveQuestion = isRemoveQuestion;
	}

	@Override
	public boolean isAvailableRestore() {
		return !getRestoreNotebookList().isEmpty();
	}

	/**
	 * Every folder of the backup root that holds a zip of its own name.
	 */
	@Override
	public ArrayList<String> getRestoreNotebookList() {
		ArrayList<String> restoreNotebookList = new ArrayList<String>();
		File[] folders = new File(getBackupRoot()).listFiles();
		if (folders != null) {
			for (File folder : folders) {
				if (getBackupZip(folder.getName()).isFile()) {
					restoreNotebookList.add(folder.getName());
				}
			}
		}
		return restoreNotebookList;
	}

	@Override
	public String[] getNotebookProj() {
		return SDCARD_NOTEBOOK_PROJ;
	}
}
