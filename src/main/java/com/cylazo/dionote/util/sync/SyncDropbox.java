/*
 * Backs up and restores notebooks against a Dropbox account, under the remote folder /DioNote/, as
 * one ISyncTarget. Login and token checks build a DropboxApi session from a "key secret" token
 * string kept in SharedPreferences. One of login, checkToken or checkAuth must run first: the
 * remote helpers return null while mApi is unset, while getUsername, getUserId, logout and
 * deleteEntry use it directly. Backup zips each notebook folder and uploads it, with memo preview
 * PNGs, into /DioNote/<name>/, then deletes remote files there that this pass did not upload.
 * Restore downloads and unzips each <name>.zip and rebuilds database rows through
 * restoreNotebookRows, waiting on this object's monitor when a notebook already exists so the
 * caller can answer through setIsOverwrite.
 */
package com.cylazo.dionote.util.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.util.Utils;
import com.dropbox.client2.android.AuthActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.TokenPair;
import unnamed.AppKeyPair;
import unnamed.AccessType;
import unnamed.AccessTokenPair;
import unnamed.MemoType;
import unnamed.InkSearchUtils;
import unnamed.MemoRecordStore;
import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.NotebookXml;
import unnamed.FileUtils;
import unnamed.ZipUtils;
import unnamed.DropboxApi;
import unnamed.DropboxFileDownload;
import unnamed.DropboxEntry;
import unnamed.DropboxSession;
import unnamed.DropboxSessionBase;
import unnamed.DropboxException;

public class SyncDropbox implements ISyncTarget {
    /**
     * Root of every remote path. It ends in a slash, so notebook folders are formed as ROOT_FOLDER
     * + name, e.g. "/DioNote/Work".
     */
    private final static String ROOT_FOLDER = "/DioNote/";

    /**
     * Assigned by login, checkToken and checkAuth and null before that; getEntry, createFolder,
     * uploadFile and downloadFile treat null as not connected and return null.
     */
    DropboxApi mApi;
    private AppKeyPair mAppKeyPair;
    private String mSyncTargetName;
    private Context mContext;
    /**
     * Loaded from SYNC_PREF_PW only when checkToken succeeds; getPassword returns null until then.
     */
    String mPassword;
    /**
     * Static, so each new instance's constructor rebinds it for every instance; it holds the
     * token, password, login flag and last sync time.
     */
    static SharedPreferences mPref;
    private DioNoteRecordStore mNotebookDataHandler;
    private MemoRecordStore mMemoDataManager;
    /**
     * Column projection handed out unchanged by getNotebookProj.
     */
    private static final String[] DROPBOX_NOTEBOOK_PROJ = new String[]{
            "_id",
            "KEY_COVER_TITLE_STRING",
            "KEY_DROPBOX_ID",
            "KEY_IS_DELETED",
    };

    /**
     * Polled between notebooks and memos in startBackup and between entries in startRestore;
     * setIsCancelSync writes it from the caller's side.
     */
    private boolean mIsCancelSync = false;
    /**
     * Answer to the latest overwrite question in startRestore; becomes true when the wait is
     * interrupted.
     */
    private boolean mIsOverwrite = true;
    /**
     * When true, startRestore stops asking and reuses mIsOverwrite for every later notebook that
     * already exists; startRestore resets it to false each time it starts.
     */
    private boolean mIsRemoveQuestion = false;

    // DropboxAPI관련 상수
    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    public SyncDropbox(Context context) {
        mContext = context;
        mSyncTargetName = SyncType.Dropbox.toString();
        // Preferences file name is the sync type's string followed by "SYNC_PREFERENCE", opened
        // with mode 0 (private to the app).
        mPref = mContext.getSharedPreferences(mSyncTargetName + "SYNC_PREFERENCE", 0);
        mAppKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        mNotebookDataHandler = DioNoteRecordStoreHolder.getInstance(context);
        mMemoDataManager = MemoRecordStore.getInstance(context);
    }

    @Override
    public String[] getNotebookProj() {
        return DROPBOX_NOTEBOOK_PROJ;
    }

    @Override
    public boolean login(String id, String password) {
        // buildSession reuses a stored token if one parses, otherwise it builds a session without
        // one.
        DropboxSession session = buildSession();
        mApi = new DropboxApi(session);

        // start the Dropbox authentication activity
        DropboxSessionBase sessionBase = (DropboxSession) mApi.getSession();
        AppKeyPair appKeyPair = sessionBase.appKeyPair;
        // The authentication activity is started only when this check passes; a context that is
        // not an Activity needs FLAG_ACTIVITY_NEW_TASK for startActivity to work.
        if (AuthActivity.a(mContext, appKeyPair.key)) {
            AuthActivity.a(appKeyPair.key, appKeyPair.secret);
            Intent intent = new Intent(mContext, AuthActivity.class);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }

        // The password is stored whether or not authentication started, and login always returns
        // true; the access token itself is saved later by checkAuth.
        Editor editor = mPref.edit();
        editor.putString("SYNC_PREF_PW", password);
        editor.commit();

        return true;
    }

    @Override
    public boolean checkToken() {
        boolean bRet = false;
        // SYNC_LOGINED=false is staged here but committed only on the failing paths, so a
        // successful check leaves the stored flag as it was.
        Editor editor = mPref.edit();
        editor.putBoolean("SYNC_LOGINED", false);

        String auth = mPref.getString("SYNC_PREF_AUTH", null);

        if (auth == null || auth.isEmpty()) {
            editor.commit();
            return bRet;
        }

        // The token is stored as "key secret", e.g. "abc def" splits into ["abc", "def"]. Fewer
        // than two parts fails; parts beyond two are ignored here, whereas buildSession rejects
        // them.
        String[] split = auth.split(" ");

        if (split == null || split.length < 2) {
            editor.commit();
            return bRet;
        }

        TokenPair tk = new TokenPair(split[0], split[1]);

        mApi = new DropboxApi(new DropboxSession(mAppKeyPair,
                AccessType.DROPBOX, tk));

        DropboxSession sess = (DropboxSession) mApi.getSession();

        if (sess.isSdkAvailable() == true) {

            try {
                // An IllegalStateException from finishing authentication makes the check fail;
                // only success loads the stored password.
                sess.finishAuthentication();
                mPassword = mPref.getString("SYNC_PREF_PW", "");
                bRet = true;
            } catch (IllegalStateException ex) {
                bRet = false;
            }

        } else {
            bRet = false;
        }

        if (bRet == false) {
            editor.commit();
        }
        return bRet;
    }

    @Override
    public void checkAuth() {
        // Runs after the authentication activity returns. A successful finish stores the new
        // access token as "key secret", sets the login flag and starts the search-data sync on a
        // separate thread.
        DropboxSession session = buildSession();
        mApi = new DropboxApi(session);
        Editor editor = mPref.edit();

        DropboxSession sess = (DropboxSession) mApi.getSession();
        if (sess.isSdkAvailable() == true) {
            try {
                session.finishAuthentication();

                AccessTokenPair tok = session.accessToken;
                editor.putBoolean("SYNC_LOGINED", true);
                editor.putString("SYNC_PREF_AUTH", tok.key + " " + tok.secret);

                Runnable sycRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // mContext must be a Login activity here, otherwise the cast throws inside
                        // the background thread.
                        syncSearchData(Login.getSyncCallback((Login) mContext));
                    }
                };
                // The thread is started before the editor is committed below, so the token is
                // written to preferences while the sync may already be running.
                Thread syncThread = new Thread(sycRunnable);
                syncThread.start();

            } catch (IllegalStateException ex) {
                editor.putBoolean("SYNC_LOGINED", false);
                ex.printStackTrace();
            }
        } else {
            editor.putBoolean("SYNC_LOGINED", false);
        }
        // Commits every path, including the failure ones that reset the login flag.
        editor.commit();
    }

    @Override
    public boolean logout() {
        ((DropboxSession) mApi.getSession()).unlink();

        // Clears the login flag and password but leaves SYNC_PREF_AUTH, so buildSession can still
        // find the earlier token.
        Editor editor = mPref.edit();
        editor.putBoolean("SYNC_LOGINED", false);
        editor.putString("SYNC_PREF_PW", "");
        editor.commit();

        return true;
    }

    @Override
    public SyncType getType() {
        return SyncType.Dropbox;
    }

    @Override
    public String getUsername() {
        String result = null;
        try {
            // Null when the account call throws a DropboxException; mApi must already be set.
            result = mApi.getAccountInfo().displayName;
        } catch (DropboxException e) {
        }

        return result;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    public String getUserId() {
        String result = null;
        try {
            // Same pattern as getUsername: the account uid as text, or null on a DropboxException.
            result = String.valueOf(mApi.getAccountInfo().uid);
        } catch (DropboxException e) {
        }

        return result;
    }

    @Override
    public long getLastSyncTime() {
        // 0 when no sync has been recorded yet.
        return mPref.getLong("SYNC_LAST_TIME", 0);
    }

    @Override
    public void updateLastSyncTime(long currentTime) {
        Editor editor = mPref.edit();
        editor.putLong("SYNC_LAST_TIME", currentTime);
        editor.commit();

        // The same time is mirrored into the common "SYNC_PREFERENCE" file, apart from this
        // target's own preferences.
        Editor editorPref = mContext.getSharedPreferences("SYNC_PREFERENCE", 0).edit();
        editorPref.putLong("SYNC_LAST_TIME", currentTime);
        editorPref.commit();
    }

    private void syncSearchData(SyncManager.SyncCallback callback) {
        File searchDataDir = new File(DioNotePlusApp.SEARCH_DATA_DIR);

        // Sizes here are whole megabytes; when the search directory is missing, the storage check
        // asks for requiredMemorySize (2) instead.
        long searchDataDirSize = 1;
        long requiredMemorySize = 2;

        if (searchDataDir.exists() && searchDataDir.isDirectory()) {
            searchDataDirSize = FileUtils.folderSize(searchDataDir);
            // Integer division truncates: 3,500,000 bytes gives 3417 KB and then 3 MB, and
            // anything under 1 MB gives 0.
            searchDataDirSize = searchDataDirSize / 1024 / 1024;
        } else {
            searchDataDirSize = requiredMemorySize;
        }

        if (!FileUtils.hasEnoughStorage(searchDataDirSize)) {
            callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
        } else {
            try {
                // The zip is written beside the directory, e.g. .../search becomes .../search.zip,
                // which is uploaded and then deleted.
                ZipUtils.zipFolder(searchDataDir.getAbsolutePath(), searchDataDir.getAbsolutePath() + ".zip");

                DropboxEntry resultDropboxEntry;
                DropboxEntry rootFolderDropboxEntry = mApi.getMetadata(ROOT_FOLDER);
                List<DropboxEntry> entries = rootFolderDropboxEntry.contents;

                DropboxEntry searchEastDropboxEntry = null;

                // Looks for an existing remote inksearchdata.zip file in the root; it is deleted
                // before uploading, so the new upload replaces it.
                for (int cnt = 0; cnt < entries.size(); cnt++) {
                    resultDropboxEntry = (DropboxEntry) entries.get(cnt);

                    if (resultDropboxEntry.isDir != true && resultDropboxEntry.getFileName().equals("inksearchdata.zip") && resultDropboxEntry.path != null) {
                        searchEastDropboxEntry = resultDropboxEntry;
                        break;
                    }
                }
                if (searchEastDropboxEntry != null) {
                    deleteEntry(searchEastDropboxEntry.path);
                }

                DropboxEntry uploadEntry = uploadFile(searchDataDir.getAbsolutePath() + ".zip", ROOT_FOLDER + "/" + "inksearchdata.zip");
                // A failed upload is reported, but the method goes on to delete the local zip.
                if (uploadEntry == null) {
                    callback.occurSyncError(mContext.getString(R.string.sync_fail));
                }
                File zippedZipFile = new File(searchDataDir.getAbsolutePath() + ".zip");
                zippedZipFile.delete();

            } catch (Exception e) {
                // Any exception from zipping, listing or uploading lands here. With at least
                // requiredMemorySize free, this branch looks for inksearchdata.zip in the root
                // and, if found, downloads it and unpacks it into the search data directory.
                if (FileUtils.hasEnoughStorage(requiredMemorySize) == false) {
                    callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
                } else {
                    try {
                        DropboxEntry entry = mApi.getMetadata(ROOT_FOLDER);
                        getEntry(ROOT_FOLDER);
                        List<DropboxEntry> entries = entry.contents;

                        for (int i = 0; i < entries.size(); i++) {
                            entry = (DropboxEntry) entries.get(i);

                            if (entry.isDir != true && entry.getFileName().equals("inksearchdata.zip")) {
                                // Ensures the search data directory exists before downloading into
                                // it.
                                FileUtils.createPath(DioNotePlusApp.SEARCH_DATA_DIR, false, true);
                                DropboxEntry dropboxEntry = null;
                                dropboxEntry = getEntry(entry.path);
                                if (dropboxEntry != null) {
                                    // Remote size is turned into whole megabytes as above and
                                    // checked before the download; too little storage reports the
                                    // error and ends the method.
                                    long restoreSize = dropboxEntry.size / 1024 / 1024;
                                    if (!FileUtils.hasEnoughStorage(restoreSize)) {
                                        callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
                                        return;
                                    }
                                    DropboxFileDownload result = downloadFile(dropboxEntry.path, DioNotePlusApp.SEARCH_DATA_DIR + "/inksearchdata.zip");
                                    if (result == null) {
                                        callback.occurSyncError(mContext.getString(R.string.sync_fail));
                                    }
                                }

                                File zipFile = new File(DioNotePlusApp.SEARCH_DATA_DIR + "/inksearchdata.zip");
                                File dstFolder = new File(DioNotePlusApp.SEARCH_DATA_DIR);

                                try {
                                    // A successful unpack deletes the zip, reports complete_backup
                                    // through occurSyncError and ends the method; a failed one
                                    // deletes the zip, reports sync_fail and the loop goes on.
                                    ZipUtils.unzip(zipFile, dstFolder);
                                    zipFile.delete();
                                    callback.occurSyncError(mContext.getString(R.string.complete_backup));
                                    return;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    zipFile.delete();
                                    callback.occurSyncError(mContext.getString(R.string.sync_fail));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // The first exception is printed after the download attempt, whatever that
                    // attempt's outcome.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a session without a token when nothing is stored or the string does not split into
     * exactly two parts, otherwise a session carrying the stored key and secret.
     */
    private DropboxSession buildSession() {
        DropboxSession session = null;
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        String auth;

        auth = mPref.getString("SYNC_PREF_AUTH", null);

        if (auth == null || auth.isEmpty()) {
            session = new DropboxSession(mAppKeyPair, AccessType.DROPBOX);
            return session;
        }

        String[] split = auth.split(" ");

        if (split == null || split.length != 2) {
            session = new DropboxSession(mAppKeyPair, AccessType.DROPBOX);
            return session;
        }

        TokenPair tokens = new TokenPair(split[0], split[1]);
        session = new DropboxSession(appKeys, AccessType.DROPBOX, tokens);
        return session;
    }

    private DropboxEntry createFolder(String folderFullPath) {
        DropboxEntry result = null;
        // Null without a remote call when there is no session or it is not linked; a
        // DropboxException also gives null.
        if (mApi == null || ((DropboxSession) mApi.getSession()).isLinked() == false) {

        } else {
            try {
                result = mApi.createFolder(folderFullPath);
            } catch (DropboxException e) {
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    private DropboxEntry uploadFile(String localFullPath, String remoteFullPath) {
        DropboxEntry result = null;
        if (mApi == null || ((DropboxSession) mApi.getSession()).isLinked() == false) {

        } else {
            FileInputStream fis = null;
            try {
                // The file's length is passed as the upload size; the stream is closed afterwards
                // whether or not putFile succeeded.
                File file = new File(localFullPath);
                fis = new FileInputStream(file);

                result = mApi.putFile(remoteFullPath, fis, file.length());
            } catch (DropboxException e) {
                e.printStackTrace();
                result = null;
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private DropboxFileDownload downloadFile(String remoteFullPath, String localFullPath) {
        DropboxFileDownload result = null;
        if (mApi == null || ((DropboxSession) mApi.getSession()).isLinked() == false) {

        } else {
            FileOutputStream fos = null;
            try {
                File file = new File(localFullPath);

                // The parent directory is created before the output stream opens; FileOutputStream
                // replaces any existing file at that path.
                FileUtils.createPath(file.getParent(), false, false);

                fos = new FileOutputStream(file);

                result = mApi.getFile(remoteFullPath, fos);
            } catch (DropboxException e) {
                e.printStackTrace();
                result = null;
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private DropboxEntry getEntry(String remoteFullPath) {
        DropboxEntry entry = null;

        // Only mApi is checked here, not whether the session is linked.
        if (mApi == null) {
        } else {
            try {
                entry = mApi.getMetadata(remoteFullPath);
            } catch (DropboxException e) {
                e.printStackTrace();
                entry = null;
            }
            if (entry != null) {
                // Metadata marked deleted is returned as null, so callers treat deleted and
                // missing paths alike.
                if (entry.isDeleted != true) {

                } else {
                    entry = null;
                }
            }
        }
        return entry;
    }

    private void deleteEntry(String deleteFullPath) {
        try {
            // mApi must be non-null; remote failures are printed and otherwise ignored.
            mApi.delete(deleteFullPath);
        } catch (DropboxException e) {
            e.printStackTrace();
        }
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
    public boolean startBackup(ArrayList backupNotebookList, SyncManager.SyncCallback callback) {
        boolean result = false;

        // /DioNote/ must exist or be created first; if neither works the backup ends with false.
        DropboxEntry entry = getEntry(ROOT_FOLDER);
        if (entry == null) {
            entry = createFolder(ROOT_FOLDER);
            if (entry == null) {
                callback.occurSyncError(mContext.getString(R.string.failed_backup));
                return result;
            }
        }

        String backupFolder = ROOT_FOLDER;
        ArrayList<String> revList = new ArrayList<String>();
        DioNoteRecordStore dioNoteRecordStore = DioNoteRecordStoreHolder.getInstance(mContext);

        if (backupNotebookList != null) {

            int memoCount = 0;

            for (String backupNotebookName : (ArrayList<String>) backupNotebookList) {
                memoCount += dioNoteRecordStore.countMemosInNotebookByTitle(backupNotebookName);
            }

            // The progress total is notebooks plus their memos, e.g. 2 notebooks holding 3 and 5
            // memos give 10; each uploaded notebook zip and each memo step calls updateProgress
            // once.
            callback.setSyncFileCnt(backupNotebookList.size() + memoCount);

            File notebookTempDir = new File(DioNotePlusApp.BACKUP_TEMP_DIR);

            if (notebookTempDir.exists() == false) {
                // mkdir creates only the last path component, so the parent of BACKUP_TEMP_DIR
                // must already exist.
                notebookTempDir.mkdir();
            }

            // Holds the list's monitor for the whole pass, so other code synchronizing on the same
            // list waits until the backup ends.
            synchronized (backupNotebookList) {
                boolean isCompleted = true;
                for (String backupNotebookName : (ArrayList<String>) backupNotebookList) {
                    if (mIsCancelSync == true) {
                        // backup cancelled
                        callback.finishSync(2309);
                        return result;
                    }
                    // revList collects the revisions uploaded for this notebook only; the pruning
                    // step below keeps exactly those.
                    revList.clear();
                    File source = new File(DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + backupNotebookName);
                    File dest = new File(DioNotePlusApp.BACKUP_TEMP_DIR + "/" + backupNotebookName);
                    // Names without a local folder are skipped silently and add no progress.
                    if (source.isDirectory() == true && source.exists() == true) {
                        File uploadFile = null;
                        try {
                            // Zipped into BACKUP_TEMP_DIR as <name>.zip; a zip failure ends the
                            // whole backup with false.
                            ZipUtils.zipFolder(source.getAbsolutePath(), dest + ".zip");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return result;
                        }

                        // The remote folder /DioNote/<name> is created when it is missing.
                        DropboxEntry notebookEntry = getEntry(backupFolder + backupNotebookName);
                        if (notebookEntry == null) {
                            notebookEntry = createFolder(backupFolder + backupNotebookName);
                        }

                        if (notebookEntry == null) {
                            callback.occurSyncError(mContext.getString(R.string.failed_backup));
                            return result;
                        }

                        uploadFile = new File(dest.getAbsolutePath() + ".zip");

                        // Upload target is e.g. /DioNote/Work/Work.zip. On failure isCompleted
                        // drops to false and this notebook's previews and pruning are skipped, but
                        // later notebooks still run.
                        DropboxEntry uploadEntry = uploadFile(uploadFile.getAbsolutePath(), notebookEntry.path + "/" + backupNotebookName + ".zip");
                        if (uploadEntry == null) {
                            callback.occurSyncError(mContext.getString(R.string.failed_backup));
                            isCompleted = false;
                        } else {
                            revList.add(uploadEntry.rev);
                            File zippedZipFile = new File(dest.getAbsolutePath() + ".zip");
                            zippedZipFile.delete();

                            callback.updateProgress();

                            //previewpng
                            String selection = "KEY_NOTEBOOK_ID='" + dioNoteRecordStore.getNotebookIdByTitle(backupNotebookName) + "'";
                            Cursor memoCursor = this.mMemoDataManager.queryMemos(new String[]{"KEY_MEMO_TITLE"}, selection, -1, true);

                            if (memoCursor != null) {

                                if (memoCursor.moveToFirst()) {
                                    do {
                                        File previewFile = null;
                                        // Cancel leaves the memo loop; the pruning check below
                                        // sees the flag, and the next notebook's top check returns
                                        // false.
                                        if (mIsCancelSync == true) {
                                            callback.finishSync(2309);
                                            isCompleted = false;
                                            break;
                                        }
                                        String memoPath = memoCursor.getString(0);
                                        String errorMessage = String.format(mContext.getString(R.string.failed_backup), memoPath);

                                        // Each memo preview is uploaded as <memo>.png beside the
                                        // zip; a missing or failed preview is reported with the
                                        // memo name formatted into failed_backup.
                                        String previewPath = MemoRecordStore.getPreviewPath(backupNotebookName, memoPath);

                                        if (previewPath != null && !previewPath.isEmpty()) {
                                            previewFile = new File(previewPath);
                                            if (previewFile.exists() == false) {
                                                callback.occurSyncError(errorMessage);
                                            } else {
                                                DropboxEntry previewpngEntry = uploadFile(previewFile.getAbsolutePath(), notebookEntry.path + "/" + memoPath + ".png");
                                                if (previewpngEntry == null) {
                                                    callback.occurSyncError(errorMessage);
                                                    // continue in a do-while jumps to the moveToNext
                                                    // condition, so a failed preview adds no progress
                                                    // for that memo.
                                                    continue;
                                                }
                                                revList.add(previewpngEntry.rev);
                                            }
                                        }
                                        callback.updateProgress();
                                    }
                                    while (memoCursor.moveToNext());
                                }
                                memoCursor.close();

                                // remove remote files that were not uploaded in this backup
                                DropboxEntry notebookdropboxEntry = getEntry(ROOT_FOLDER + backupNotebookName);
                                // Deletes every remote child whose revision was not recorded in
                                // this pass, such as previews of memos no longer in the notebook;
                                // the zip and the PNGs just uploaded remain because their
                                // revisions are in revList.
                                if (notebookdropboxEntry != null && mIsCancelSync == false) {
                                    List<DropboxEntry> entries = notebookdropboxEntry.contents;
                                    for (int i = 0; i < entries.size(); i++) {
                                        DropboxEntry deleteEntry = (DropboxEntry) entries.get(i);
                                        if (revList.contains(deleteEntry.rev) == false) {
                                            deleteEntry(deleteEntry.path);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Returns isCompleted once every notebook has been handled; a null list falls
                // through to false.
                return isCompleted;
            }
        }

        return result;
    }

    @Override
    public boolean startRestore(ArrayList restoreNotebookList, SyncManager.SyncCallback callback) {
        boolean result = false;
        // A null or empty request returns false at once.
        if (restoreNotebookList == null || restoreNotebookList.isEmpty() == true) {
            return result;
        }

        // Without /DioNote/ on the server the restore returns false with no callback.
        DropboxEntry entry = getEntry(ROOT_FOLDER);
        if (entry == null) {
            return result;
        }

        // Each restore starts by asking again, whatever an earlier restore's answer was.
        mIsRemoveQuestion = false;

        // Two progress steps per notebook, one before the download and one after the rows are
        // rebuilt; a declined overwrite counts one.
        callback.setSyncFileCnt(restoreNotebookList.size() * 2);

        DioNoteRecordStore dioNoteRecordStore = DioNoteRecordStoreHolder.getInstance(mContext);

        List<DropboxEntry> entries = entry.contents;
        if (entries != null) {
            // Walks the remote listing, not the requested list, so requested names absent on the
            // server are ignored; matching uses contains, which is case-sensitive.
            for (DropboxEntry notebookEntry : entries) {
                if (mIsCancelSync == true) {
                    // restore cancelled
                    callback.finishSync(2310);
                    return false;
                }
                if (notebookEntry != null && notebookEntry.isDeleted != true) {
                    String notebookName = notebookEntry.getFileName();
                    if (restoreNotebookList.contains(notebookName) == false) {
                        continue;
                    }

                    // Holds this object's monitor so wait() can release it while the caller
                    // answers askOverwrite; the thread resumes only after a notify on this
                    // instance, with the answer read from mIsOverwrite.
                    synchronized (this) {
                        if (dioNoteRecordStore.existsCoverTitle(notebookName)) {
                            if (mIsRemoveQuestion == false) {
                                callback.askOverwrite(notebookName);
                                try {
                                    wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // An interrupted wait is treated as permission to overwrite.
                                    mIsOverwrite = true;
                                }
                            }
                            // A declined overwrite skips the notebook with a single progress step.
                            if (mIsOverwrite == false) {
                                callback.updateProgress();
                                continue;
                            }
                        }
                    }

                    // Expects the archive at /DioNote/<name>/<name>.zip; a notebook folder without
                    // it is skipped silently.
                    DropboxEntry zipEntry = getEntry(notebookEntry.path + "/" + notebookName + ".zip");
                    if (zipEntry != null) {
                        // Whole megabytes as in the search-data check; low storage stops the
                        // entire restore with false, not just this notebook.
                        long restoreSize = zipEntry.size / 1024 / 1024;
                        if (!FileUtils.hasEnoughStorage(restoreSize)) {
                            callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
                            return false;
                        }

                        callback.updateProgress();
                        // Downloaded beside the notebook folder as NOTEBOOK_ROOT_DIR/<name>.zip; a
                        // failed download skips to the next notebook.
                        DropboxFileDownload dropboxFileDownload = downloadFile(zipEntry.path, DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName + ".zip");
                        if (dropboxFileDownload == null) {
                            callback.occurSyncError(mContext.getString(R.string.failed_restore));
                            continue;
                        }
                        if (FileUtils.createPath(DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName, false, true) == false) {
                            callback.occurSyncError(mContext.getString(R.string.failed_restore));
                            continue;
                        }

                        File zipFile = new File(DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName + ".zip");
                        File dstFolder = new File(DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName);

                        try {
                            // Unpacked into the existing notebook folder; rows are rebuilt only
                            // after a successful unpack.
                            ZipUtils.unzip(zipFile, dstFolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                            zipFile.delete();
                            callback.occurSyncError(mContext.getString(R.string.failed_restore));
                            continue;
                        }

                        // The zip's lastModified, which is set when the download writes it,
                        // becomes the notebook's created time; a false result deletes the zip and
                        // adds no second progress step.
                        if (restoreNotebookRows(mContext, notebookName, zipFile.lastModified()) == false) {
                            zipFile.delete();
                            continue;
                        }

                        callback.updateProgress();

                        zipFile.delete();
                    }
                } // end if(notebookEntry.isDeleted != true)
            } // end for
        } // end if(entries != null)

        // True once the listing has been walked, even when individual notebooks reported errors.
        result = true;

        return result;
    }
    /**
     * Rebuilds the rows of a notebook folder just unpacked under the notebook root: its old rows go,
     * the notebook row comes back with the type from notebook.xml, and each memo file gets a row.
     * False when the folder holds no memos folder. SyncSDCard restores through this too.
     */
    static boolean restoreNotebookRows(Context mContext, String notebookName, long createdTime) {
        DioNoteRecordStore dioNoteRecordStore = DioNoteRecordStoreHolder.getInstance(mContext);
        MemoRecordStore mMemoDataManager = MemoRecordStore.getInstance(mContext);
        // The id is looked up by title before any rows are deleted, so the default-notebook check
        // can compare against it.
        int notebookId = dioNoteRecordStore.getNotebookIdByTitle(notebookName);
        boolean isDefaultNotebook = false;
        // An existing notebook's memos and row are deleted before reinsertion; if it was the
        // default, the new id becomes the default below.
        if (dioNoteRecordStore.existsNotebook(notebookId)) {
            if (Utils.getDefaultNotebookID(mContext) == notebookId)
                isDefaultNotebook = true;
            mMemoDataManager.deleteMemosOfNotebook(notebookId, true);
            dioNoteRecordStore.deleteNotebook(notebookId, true);
        } else {
            // A notebook with no row is treated as the default when its name equals the localized
            // default title.
            if (notebookName.equals(mContext.getString(R.string.default_notebook_title)) == true) {
                isDefaultNotebook = true;
            }
        }

        // Stays 0 when notebook.xml is missing or cannot be parsed; otherwise it takes the file's
        // order field.
        int noteBookType = 0;

        try {
            noteBookType = NotebookXml.loadNotebook(DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName + "/notebook.xml").order;
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        // Inserted at the next order index with created and modified both set to createdTime; a
        // non-positive id skips the memo rows but still returns true.
        int newNotebookId = dioNoteRecordStore.insertNotebook(dioNoteRecordStore.nextOrderIdx(), createdTime, createdTime, notebookName, noteBookType);
        if (newNotebookId > 0) {
            // Passed as the last insertMemo argument for ink-text memos; sketch memos get 1
            // instead.
            int isInkSearchSync = -1;
            if (isDefaultNotebook == true) {
                Utils.setPreferencesDefaultNotebookID(mContext, newNotebookId);
            }

            String memosPath = DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName + "/memos";
            File memosFolder = new File(memosPath);
            // A missing memos folder returns false after the notebook row has already been
            // inserted.
            if (memosFolder.exists() == false || memosFolder.isDirectory() == false)
                return false;

            // Only files ending in MEMO_EXTENSION become memo rows.
            File[] files = memosFolder.listFiles(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f.getName().endsWith(DioNotePlusApp.MEMO_EXTENSION)) {
                        return true;
                    }

                    return false;
                }
            });

            for (File inkFile : files) {
                // The name without its last extension becomes the memo path, e.g. "note1.ext"
                // gives "note1".
                String memoPath = inkFile.getName().substring(0, inkFile.getName().lastIndexOf("."));
                long memoCreatedTime = createdTime;
                // Modified time is createdTime + 1, so each restored memo counts as edited just
                // after creation.
                long memoModifiedTime = createdTime + 1;
                int memoType = MemoType.INK_TEXT_MEMO.ordinal();

                String drawingsPath = DioNotePlusApp.NOTEBOOK_ROOT_DIR + "/" + notebookName + "/drawings";
                String drawingPath = drawingsPath + "/" + memoPath;
                File drawingFolder = new File(drawingPath);
                // A drawings/<memo> folder marks a sketch memo; it needs both fixedStroke.png and
                // sprites.raw, otherwise no row is inserted for that memo.
                if (drawingFolder.exists() && drawingFolder.isDirectory()) {
                    File fixedStrokeFile = new File(drawingFolder, "fixedStroke.png");
                    File spritesFile = new File(drawingFolder, "sprites.raw");

                    // skip sketch memos whose drawing files are incomplete
                    if (!fixedStrokeFile.exists() || !spritesFile.exists()) {
                        continue;
                    }
                    memoType = MemoType.SKETCH_MEMO.ordinal();
                }

                mMemoDataManager.insertMemo(newNotebookId, memoPath, memoCreatedTime, memoModifiedTime, memoType, memoType == MemoType.SKETCH_MEMO.ordinal() ? 1 : isInkSearchSync);
                // Only ink-text memos get the preview and thumbnail check, sized from the display
                // width and the edit height.
                if (memoType == MemoType.INK_TEXT_MEMO.ordinal()) {
                    Utils.prevNThumbFileExistCheck(
                            mContext,
                            inkFile,
                            Utils.getDisplayWidth(mContext),
                            Utils.tempGetEditHeight(mContext));
                }
            }

            // [inksearch]
            InkSearchUtils.syncNotebookMemos(mMemoDataManager, notebookName);
        }
        return true;
    }

    @Override
    public void setIsOverwrite(boolean isOverwrite, boolean isRemoveQuestion) {
        // startRestore reads these after its wait returns; isRemoveQuestion true makes this answer
        // apply to the remaining notebooks without further questions.
        mIsOverwrite = isOverwrite;
        mIsRemoveQuestion = isRemoveQuestion;
    }

    @Override
    public int getRestoreNotebookCnt() {
        int result = 0;
        // Counts root children whose own listing holds a file named <name>.zip, compared ignoring
        // case; each child costs one metadata call.
        DropboxEntry entry = getEntry(ROOT_FOLDER);

        if (entry == null) {
            return result;
        }

        List<DropboxEntry> entries = entry.contents;

        if (entries != null) {
            for (DropboxEntry notebookEntry : entries) {
                if (notebookEntry != null && notebookEntry.isDeleted != true) {
                    String notebookName = notebookEntry.getFileName();

                    // entry is reassigned here, but the loop already holds the root's list, so
                    // iteration is unaffected.
                    entry = getEntry(ROOT_FOLDER + notebookName);

                    if (entry != null) {
                        List<DropboxEntry> notebookEntries = entry.contents;

                        if (notebookEntries != null) {
                            for (DropboxEntry notebooknotebookEntry : notebookEntries) {
                                // At most one match per notebook folder is counted, because of the
                                // break.
                                if (notebooknotebookEntry.getFileName().equalsIgnoreCase(notebookName + ".zip")) {
                                    result++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean isAvailableRestore() {
        boolean result = false;

        // Same test as getRestoreNotebookCnt, but stops at the first notebook folder that holds a
        // matching zip.
        DropboxEntry entry = getEntry(ROOT_FOLDER);
        if (entry == null) {
            return result;
        }

        List<DropboxEntry> entries = entry.contents;

        if (entries != null) {
            for (DropboxEntry notebookEntry : entries) {
                if (notebookEntry != null && notebookEntry.isDeleted != true) {
                    String notebookName = notebookEntry.getFileName();

                    entry = getEntry(ROOT_FOLDER + notebookName);

                    if (entry != null) {
                        List<DropboxEntry> notebookEntries = entry.contents;

                        if (notebookEntries != null) {
                            for (DropboxEntry notebooknotebookEntry : notebookEntries) {
                                if (notebooknotebookEntry.getFileName().equalsIgnoreCase(notebookName + ".zip")) {
                                    result = true;
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public ArrayList<String> getRestoreNotebookList() {
        ArrayList<String> restoreNotebookList = new ArrayList<String>();
        // Null when the root folder is missing, versus an empty list when it exists but holds no
        // archives; the names are those startRestore compares against its listing.
        DropboxEntry entry = getEntry(ROOT_FOLDER);

        if (entry == null) {
            restoreNotebookList = null;
            return restoreNotebookList;
        }

        List<DropboxEntry> entries = entry.contents;

        if (entries != null) {
            for (DropboxEntry notebookEntry : entries) {
                if (notebookEntry != null && notebookEntry.isDeleted != true) {
                    String notebookName = notebookEntry.getFileName();

                    entry = getEntry(ROOT_FOLDER + notebookName);

                    if (entry != null) {
                        List<DropboxEntry> notebookEntries = entry.contents;

                        if (notebookEntries != null) {
                            for (DropboxEntry notebooknotebookEntry : notebookEntries) {
                                if (notebooknotebookEntry.getFileName().equalsIgnoreCase(notebookName + ".zip")) {
                                    // The folder name is added, not the zip name, and only once
                                    // per folder because of the break.
                                    restoreNotebookList.add(notebookName);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return restoreNotebookList;

    }
}
