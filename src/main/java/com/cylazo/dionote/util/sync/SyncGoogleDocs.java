/*
 * Backs up notebooks and their memo preview files to a remote Documents List feed and restores
 * them, with every request going through one shared GoogleTransport. login, checkToken and
 * connection put the sign-in token into that transport's default Authorization header. Before each
 * backup or restore, the code resolves the id of a top-level folder titled with the app name and
 * caches it in mRootFolderId, creating the folder if it is absent. Each notebook becomes a
 * subfolder of it, holding the zipped notebook directory plus one file per memo. Restore walks
 * those subfolders, downloads and unzips each notebook zip under the notebook root, then rebuilds
 * the notebook and memo rows from the files on disk. Credentials, token and last sync time live in
 * a SharedPreferences file named after the sync type.
 */
package com.cylazo.dionote.util.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.util.Utils;
import com.cylazo.dionote.util.sync.SyncManager.SyncCallback;
import com.quasario.util.FolderEntry;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.data.docs.v3.atom.GoogleDocumentsListAtom;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.ApacheHttpTransport;
import unnamed.AtomDocumentParser;
import unnamed.ClientLoginAuthenticator;
import unnamed.DocsFeedParser;
import unnamed.DocsUrl;
import unnamed.DocumentEntry;
import unnamed.DocumentFeed;
import unnamed.DocumentResource;
import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.FileUtils;
import unnamed.GoogleResponseException;
import unnamed.InkSearchUtils;
import unnamed.MemoRecordStore;
import unnamed.MemoType;
import unnamed.NotebookXml;
import unnamed.ZipUtils;

public class SyncGoogleDocs implements ISyncTarget{

	private static final String[] GOOGLE_NOTEBOOK_PROJ = { 
		"_id", 
		"KEY_COVER_TITLE_STRING", 
		"KEY_GOOGLE_ID", 
		"KEY_IS_DELETED"
	};
	
	/**
	 * Projection for the memo query in uploadMemo; the *_IDX constants below are positions in this
	 * array, so reordering it changes which column each index reads.
	 */
	public static final String[] GOOGLE_MEMO_PROJ = {
		"_id", 
		"KEY_MEMO_TITLE", 
		"KEY_GOOGLE_ID"
	};

	/**
	 * Column positions within GOOGLE_MEMO_PROJ.
	 */
	private static final int MEMO_ID_IDX	 	= 0;
	private static final int MEMO_TITLE_IDX 		= 1;
	private static final int MEMO_SYNC_ID_IDX		= 2;
	
	private Context mContext;

	/**
	 * One transport serves every request. initAuthenticator configures it, and a successful
	 * sign-in leaves the token in its default headers, so later feed, upload and download calls
	 * all carry that token.
	 */
	private final GoogleTransport mTransport = new GoogleTransport();
	/**
	 * Static, so each new instance rebinds it; every instance opens the same file name, so all of
	 * them read the same stored values.
	 */
	private static SharedPreferences mPref;
	private String mSyncTargetName;
		
	/**
	 * Polled between notebooks in startBackup, between memo rows in uploadMemo and between zip
	 * entries in downloadNrestore; only setIsCancelSync changes it.
	 */
	private boolean mIsCancelSync = false;
	private ArrayList mProcessedResIds = new ArrayList();
	/**
	 * Defaults to true, so an existing notebook with the same title is replaced unless the caller
	 * answers otherwise.
	 */
	private boolean mIsOverwrite = true;
	/**
	 * When true, downloadNrestore stops asking and reuses mIsOverwrite for every later title
	 * conflict; startRestore resets it to false for each run.
	 */
	private boolean mIsRemoveQuestion 	= false;
	private ClientLoginAuthenticator mAuthenticator;
	/**
	 * Bare id of the app folder, without the "folder:" prefix. Each backup and restore refetches
	 * it; the restore-listing methods fetch it only if it is still null.
	 */
	private String mRootFolderId;
	
	/**
	 * Set when downloadNrestore stops on cancel; startRestore reads it to return false and clears
	 * it.
	 */
	boolean misCancel = false;
	private int mRestore		= 1;
	private int mMemoCount		= 0;
	/**
	 * Result returned by startBackup; reset to true at its start and cleared when a notebook zip
	 * upload fails or memo upload is cancelled.
	 */
	private boolean mGetBackup	= true;
	
	private DioNoteRecordStore mNotebookDataManager;
	private MemoRecordStore mMemoDataManager;
	
	/**
	 * mAuthenticator is not created here, so getUsername and getPassword need an earlier login,
	 * checkToken or logout to have run initAuthenticator.
	 */
	public SyncGoogleDocs(Context context) {
		mContext = context;
		mSyncTargetName = SyncType.GoogleDrive.toString();
		// The preferences file name is the sync type name followed by "SYNC_PREFERENCE".
		mPref = mContext.getSharedPreferences(mSyncTargetName + "SYNC_PREFERENCE", 0);
		
		mNotebookDataManager = DioNoteRecordStoreHolder	.getInstance(context);
		mMemoDataManager = 	MemoRecordStore.getInstance(context);
	}

	@Override
	public String[] getNotebookProj() {
		return GOOGLE_NOTEBOOK_PROJ;
	}
	
	@Override
	public boolean login(String name, String password) {

		initAuthenticator();
		
		mAuthenticator.username 	=	name;
		mAuthenticator.password 	= 	password;

		try {
			// authorize writes the token into the transport's default Authorization header, which
			// is then read back as the value to save.
			mAuthenticator.authenticate().authorize(mTransport);

			String token = mTransport.defaultHeaders.authorization;

			SharedPreferences.Editor editor = mPref.edit();
			editor.putString("SYNC_PREF_ID", mAuthenticator.username);
			editor.putString("SYNC_PREF_PW", mAuthenticator.password);
			editor.putBoolean("SYNC_LOGINED", true);
			editor.putString("SYNC_PREF_AUTH", token);
			editor.commit();
			
			return true;
		} catch (IOException e) {
			handleException(e);
			return false;
		}
	}

	@Override
	public boolean checkToken() {

		boolean ret = false;

		String token = mPref.getString("SYNC_PREF_AUTH", null);
		if (token != null && !token.isEmpty()) {

			initAuthenticator();

			if (connection(token)) {
				ret = true;
			} else {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("SYNC_LOGINED", false);
				editor.commit();
			}

		}

		return ret;
	}

	@Override
	public void checkAuth() {
		return;
	}
	
	@Override
	public boolean logout() {
		// Run first so that mAuthenticator exists even if this instance never logged in.
		initAuthenticator();
		mTransport.defaultHeaders.authorization = "";
		mAuthenticator.username = "";
		mAuthenticator.password = "";

		SharedPreferences.Editor editor = mPref.edit();
		editor.putString("SYNC_PREF_ID", mAuthenticator.username);
		editor.putString("SYNC_PREF_PW", mAuthenticator.password);
		editor.putBoolean("SYNC_LOGINED", false);
		editor.commit();

		return true;
	}
	
	@Override
	public SyncType getType() {
		return SyncType.GoogleDrive;
	}
	
	@Override
	public String getUsername() {
		return mAuthenticator.username;
	}
	
	@Override
	public String getPassword(){
		return mAuthenticator.password;
	}
	
	@Override
	public long getLastSyncTime() {
		// Returns 0 when no sync time has ever been saved.
		return mPref.getLong("SYNC_LAST_TIME", 0L);
	}
	
	@Override
	public void updateLastSyncTime(long lastSyncTime) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putLong("SYNC_LAST_TIME", lastSyncTime);
		editor.commit();

		editor = mContext.getSharedPreferences("SYNC_PREFERENCE", 0).edit();
		editor.putLong("SYNC_LAST_TIME", lastSyncTime);
		editor.commit();
	}

	/**
	 * Sets the app name and version header "3" on the shared transport, registers an Atom parser
	 * with the documents-list namespaces and installs the Apache low-level transport. It then
	 * replaces mAuthenticator with a new one for service "writely", dropping any credentials held
	 * in memory.
	 */
	private void initAuthenticator() {
		mTransport.applicationName = "DioNote";
		mTransport.setVersionHeader("3");
		AtomDocumentParser parser = new AtomDocumentParser();
		parser.namespaceDictionary = GoogleDocumentsListAtom.NAMESPACE_DICTIONARY;

		mTransport.addParser(parser);

		// This is a static setter, so it applies to every HttpTransport in the process, not only
		// mTransport.
		HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);
		mAuthenticator = new ClientLoginAuthenticator();
		mAuthenticator.service = "writely";
	}

	private void handleException(Exception e) {
		if (e instanceof GoogleResponseException) {
			int statusCode = ((GoogleResponseException) e).response.statusCode;
		}
	}

	/**
	 * Installs the saved token as the Authorization header, then signs in again with the stored id
	 * and password. Returns true only if that sign-in completes; the three caught exception types
	 * all give false.
	 */
	private boolean connection(String token) {
		boolean result = false;

		mTransport.defaultHeaders.authorization = token;

		try {

			mAuthenticator.applicationName = "DioNote";
			mAuthenticator.username = mPref.getString("SYNC_PREF_ID", null);
			mAuthenticator.password = mPref.getString("SYNC_PREF_PW", null);

			mAuthenticator.authenticate().authorize(mTransport);

			result = true;
		} catch (GoogleResponseException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = false;
		} 
		return result;
	}
	
	/**
	 * Zips the search-data folder into a sibling ".zip" file and deletes the first remote
	 * "inksearchdata.zip" file in the app folder. It then uploads the new zip and removes the
	 * local copy. mRootFolderId must already be set.
	 */
	private void uploadSearchData(SyncCallback syncCallback) {
		List<DocumentEntry> allList = new ArrayList<DocumentEntry>();
		File sourceFile = new File(DioNotePlusApp.searchDataPath);
		if (sourceFile.exists() && sourceFile.isDirectory()) {
			long size = FileUtils.folderSize(sourceFile);
			// Two integer divisions turn bytes into whole megabytes; for example 3,500,000 bytes
			// gives 3417 KB and then 3 MB, and anything under 1 MB gives 0.
			long sizeInMB = size / 1024;
			sizeInMB = sizeInMB / 1024;

			if (!FileUtils.hasEnoughStorage(sizeInMB)) {
				syncCallback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
				
			} else {
				try {
					ZipUtils.zipFolder(sourceFile.getAbsolutePath(),
							sourceFile.getAbsolutePath() + ".zip");

					DocsUrl docsUrl = DocsUrl
							.of("default/private/full/folder%3A"+ mRootFolderId + "/contents/");
					DocumentFeed docFeed = DocsFeedParser.fetchFiles(mTransport,
							docsUrl);
					if (docFeed != null && docFeed.entries != null) {
						allList.addAll(docFeed.entries);
						for (int i = 0; i < allList.size(); i++) {
							// A resource id starting with "file" marks a plain file entry rather
							// than a folder; only the first match is deleted.
							if (allList.get(i).resourceId.substring(0, 4).equals("file")
									&& allList.get(i).title.equals("inksearchdata.zip")) {
								allList.get(i).delete(mTransport);
								break;
							}
						}
					}
					DocumentResource returnDoc = uploadFile(sourceFile.getAbsolutePath()+ ".zip", mRootFolderId, "inksearchdata.zip");
					if (returnDoc == null) {
						String message = String.format(mContext.getString(R.string.sync_notebook_backup_fail), "inksearchdata");
						syncCallback.occurSyncError(message);
						
					}
					// The local zip is removed whether or not the upload succeeded, but only when
					// nothing earlier in the try threw.
					new File(sourceFile.getAbsolutePath() + ".zip").delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			String message = String.format(mContext.getString(R.string.sync_notebook_backup_fail), "inksearchdata");
			syncCallback.occurSyncError(message);
		}
	}

    /**
     * Attempts the same zip-and-replace upload as uploadSearchData. If anything outside the inner
     * IOException handler throws, such as zipping, it falls back to downloading the remote
     * "inksearchdata.zip" and unzipping it into the search-data folder.
     */
    private void syncSearchData(SyncCallback syncCallback) {
        List<DocumentEntry> allList = new ArrayList<DocumentEntry>();

        File sourceFile = new File(DioNotePlusApp.searchDataPath);

        // Defaults to 2 MB when the folder is missing, so the storage check still guards the
        // download path.
        long sizeInMB = 2;
        if (sourceFile.exists() && sourceFile.isDirectory()) {
            long size = FileUtils.folderSize(sourceFile);
            sizeInMB = size / 1024;
            sizeInMB = sizeInMB / 1024;
        }
        if (!FileUtils.hasEnoughStorage(sizeInMB)) {
            syncCallback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
            return;
        }
        try {
            // An exception here sends control to the outer catch, which is the download path; an
            // IOException from the feed or upload is only logged and does not trigger the
            // fallback.
            ZipUtils.zipFolder(sourceFile.getAbsolutePath(), sourceFile.getAbsolutePath() + ".zip");
            try {
                DocsUrl docsUrl = DocsUrl.of("default/private/full/folder%3A" + mRootFolderId + "/contents/");
                DocumentFeed docFeed = DocsFeedParser.fetchFiles(mTransport, docsUrl);
                if (docFeed != null && docFeed.entries != null) {
                    allList.addAll(docFeed.entries);
                    for (int i = 0; i < allList.size(); i++) {
                        if (allList.get(i).resourceId.substring(0, 4).equals("file") && allList.get(i).title.equals("inksearchdata.zip")) {
                            allList.get(i).delete(mTransport);
                            break;
                        }
                    }
                }
                DocumentResource returnDoc = uploadFile(sourceFile.getAbsolutePath() + ".zip", mRootFolderId, "inksearchdata.zip");
                if (returnDoc == null) {
                    String message = String.format(mContext.getString(R.string.sync_notebook_backup_fail), "inksearchdata");
                    syncCallback.occurSyncError(message);

                }
                new File(sourceFile.getAbsolutePath() + ".zip").delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // The download fallback requires at least 2 MB of free storage.
            if (!FileUtils.hasEnoughStorage(2)) {
                syncCallback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
                return;
            }
            try {
                DocsUrl docsUrl = DocsUrl.of("default/private/full/folder%3A" + mRootFolderId + "/contents/");
                DocumentFeed docFeed = DocsFeedParser.fetchFiles(mTransport,docsUrl);
                if (docFeed.entries != null) {
                    allList.addAll(docFeed.entries);
                    for (int i = 0; i < allList.size(); i++) {
                        if (allList.get(i).resourceId.substring(0, 4).equals("file") && allList.get(i).title.equals("inksearchdata.zip")) {

                            DocumentEntry de = allList.get(i);
                            FileUtils.createPath(DioNotePlusApp.searchDataPath, false, true);
                            String resId = de.resourceId;
                            boolean isFile = false;
                            // The entry already matched "file" above, so this branch is always
                            // taken; resId drops the first five characters of the id.
                            if (resId.substring(0, 4).equalsIgnoreCase("file")) {
                                isFile 	= true;
                                resId 	= resId.substring(5);
                            }
                            if (isFile) {
                                if (!downloadSearchFile(de.contentSrc)) {
                                    syncCallback.occurSyncError(mContext.getString(R.string.sync_fail));
                                }
                            }
                            // The unzip is attempted whatever the download result was; on failure
                            // the zip is deleted and sync_fail is reported.
                            File zipFile 	= new File(DioNotePlusApp.searchDataPath + "/inksearchdata.zip");
                            File unzipFile 	= new File(DioNotePlusApp.searchDataPath);
                            try {
                                ZipUtils.unzip(zipFile, unzipFile);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                zipFile.delete();
                                syncCallback.occurSyncError(mContext.getString(R.string.sync_fail));
                            }
                            zipFile.delete();

                            break;

                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }

	/**
	 * Deletes the first existing app subfolder with this title and creates a fresh folder in its
	 * place, then uploads the notebook's zipped directory into it and advances progress once.
	 * Returns the new bare folder id, or null if creation threw, in which case startBackup stops.
	 * If deleting a match throws, the loop keeps searching for another folder with the same title.
	 */
	private String uploadFolder(SyncCallback syncCallback, String title) {

		List<DocumentEntry> allList = getSubFileListEntry(mRootFolderId, true);
		for (int i = 0; i < allList.size(); i++) {
			if (allList.get(i).title.equals(title)) {
				try {
					allList.get(i).delete(mTransport);
					break;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		FolderEntry entry = new FolderEntry();
		entry.setTItle(title);
		String folderId = null;
		try {
			String url = "https://docs.google.com/feeds/default/private/full/folder%3A"+ mRootFolderId + "/contents";

			entry = FolderEntry.executeInsert(mTransport, entry, url);
			folderId = entry.getResourceId();
			// Resource ids come back as "folder:<id>", while the feed URLs built here expect the
			// bare id; elsewhere substring(7) strips the same seven-character prefix.
			folderId = folderId.replace("folder:", "");

		} catch (IOException e) {
			e.printStackTrace();
		}

		uploadNotebookZipFile(syncCallback, title, folderId);
		syncCallback.updateProgress();
		return folderId;
	}

	/**
	 * Deletes every app subfolder whose bare id is not in mProcessedResIds, re-listing the folder
	 * after each delete before scanning on.
	 */
	private void deleteFolder(SyncCallback syncCallback) {
		List<DocumentEntry> allList = getSubFileListEntry(mRootFolderId, true);

		for (int i = 0; i < allList.size(); i++) {
			boolean isCheckList = folderListCheck(allList.get(i).resourceId.substring(7));
			if (!isCheckList) {
				try {
					allList.get(i).delete(mTransport);
					allList = getSubFileListEntry(mRootFolderId, true);
					i = 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Linear search of mProcessedResIds; an empty list always gives false.
	 */
	private boolean folderListCheck(String resourceId) {
		int totalSize = mProcessedResIds.size();
		if (totalSize > 0) {
			for (int i=0; i<totalSize; i++) {
				if (resourceId.equals(mProcessedResIds.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Queries the memos of one notebook and uploads each memo's preview file, whose path comes
	 * from getPreviewPath(notebook title, memo title), into the notebook's remote folder under the
	 * memo title. A missing file or failed upload reports failed_backup and moves on. Progress
	 * advances once per row, even for rows with an empty path.
	 */
	private void uploadMemo(SyncCallback syncCallback, int notebookId, String title, String rootFolderId) {

        String sel = "KEY_NOTEBOOK_ID='" + notebookId +"'";
        Cursor c = mMemoDataManager.queryMemos(GOOGLE_MEMO_PROJ, sel, -1, true);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // On cancel it reports code 2309, marks the backup failed and closes the
                    // cursor before returning, because the normal close at the end is skipped.
                    if(mIsCancelSync == true) {
                        syncCallback.finishSync(2309);
                        mGetBackup = false;
                        c.close();
                        return;
                    }
                    String memoTitle 	= c.getString(MEMO_TITLE_IDX);
                    String fileTitle	= MemoRecordStore.getPreviewPath(title, memoTitle);
                    if (fileTitle != null && !fileTitle.isEmpty()) {
                        File sourceFile = new File(fileTitle);
                        if (!sourceFile.exists()) {
                            String message = String.format(mContext.getString(R.string.failed_backup), memoTitle);
                            syncCallback.occurSyncError(message);
                        } else {
                            DocumentResource returnDoc = uploadFile(fileTitle, rootFolderId, memoTitle);
                            if (returnDoc == null ) {
                                String message = String.format(mContext.getString(R.string.failed_backup), memoTitle);
                                syncCallback.occurSyncError(message);
                            }
                        }
                    }
                    syncCallback.updateProgress();
                }while (c.moveToNext());
            }
            c.close();
        }
	}

	/**
	 * Zips notebookRoot/<title> into "<title>.zip" beside it, uploads the result into the given
	 * folder and deletes the local zip. A zipping failure returns silently. A failed upload
	 * reports an error and clears mGetBackup, while a storage shortage only reports an error.
	 */
	private void uploadNotebookZipFile(SyncCallback syncCallback, String fileTitle, String rootFolderId) {
		File sourceFile = new File(DioNotePlusApp.notebookRootPath + "/" + fileTitle);
		if (sourceFile.isDirectory() && sourceFile.exists()) {
			long size = FileUtils.folderSize(sourceFile);
			long sizeInMB = size / 1024;
			sizeInMB = sizeInMB / 1024;
			if (!FileUtils.hasEnoughStorage(sizeInMB)) {
				syncCallback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
			} else {
				try {
					ZipUtils.zipFolder(sourceFile.getAbsolutePath(),sourceFile.getAbsolutePath() + ".zip");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				DocumentResource returnDoc = uploadFile(sourceFile.getAbsolutePath()+ ".zip", rootFolderId, fileTitle+".zip");

				if (returnDoc == null) {
					String message = String.format(mContext.getString(R.string.sync_notebook_backup_fail), fileTitle);
					syncCallback.occurSyncError(message);
					mGetBackup = false;
				}
				new File(sourceFile.getAbsolutePath() + ".zip").delete();
			}
		} else {
			// A missing directory is reported unless the title is the "select all" label string.
			if(!fileTitle.equals(mContext.getString(R.string.backup_select_all))) {
				syncCallback.occurSyncError(mContext.getString(R.string.sync_dir_exist_error));
			}	
		}
	}

	/**
	 * Handles each app subfolder whose title is in selectList. It first settles any title conflict
	 * with an existing notebook, then takes the first plain ".zip" file in that folder that unzips
	 * and contains a memos directory. From that zip it rebuilds the notebook row and one memo row
	 * per memo file. Progress advances twice per notebook, including skipped ones, which matches
	 * the list.size()*2 total set in startRestore.
	 */
	private void downloadNrestore(ArrayList selectList, SyncCallback syncCallback) {

		List<DocumentEntry> allList = getSubFileListEntry(mRootFolderId, true);
		
		int i = 0;
		for( ; i < allList.size(); i++) {
			DocumentEntry de = allList.get(i);
			if (selectList.contains(de.title)) {
				// wait() must hold this object's monitor, hence the synchronized block. It blocks
				// until this object is notified, and the answer is then read from mIsOverwrite; an
				// interrupt is treated as "overwrite".
				synchronized(this) {
					if(mNotebookDataManager.existsCoverTitle(de.title)) {
						if(!mIsRemoveQuestion) {
							syncCallback.askOverwrite(de.title);
							
							try {
								wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								mIsOverwrite = true;
							}
						}
							
						// A skipped notebook still advances progress twice, so the count keeps
						// matching the total.
						if(!mIsOverwrite) {
							syncCallback.updateProgress();
							syncCallback.updateProgress();
							continue;
						}
					}
				}
				
				List<DocumentEntry> zipList = getSubFileListEntry(de.resourceId.substring(7), false);
				String central =  de.updated;
				
				for (int j = 0; j < zipList.size(); j++) {
					if(mIsCancelSync == true){
						syncCallback.finishSync(2310);
						misCancel = true;
						return;
					}

					DocumentEntry zipDe = zipList.get(j);

					// Only plain file entries whose title ends in ".zip" are restored.
					if (! (zipDe.title.endsWith(".zip") && zipDe.resourceId.substring(0, 4).equalsIgnoreCase("file")) ) {
						continue;
					}
					
					String title = zipDe.title;
					// Strips the extension; for example "Work.zip" gives "Work", and the zip
					// unpacks into notebookRoot/Work.
					String backTitle = title.substring(0, title.lastIndexOf("."));

					// Each name is rejected if its canonical path falls outside the notebook root;
					// for example a title "../x.zip" resolves above the root, so failed_restore is
					// reported and the entry is skipped.
					if (!isInsideNotebookRoot(new File(DioNotePlusApp.notebookRootPath + "/" + title))
							|| !isInsideNotebookRoot(new File(DioNotePlusApp.notebookRootPath + "/" + backTitle))
							|| !isInsideNotebookRoot(new File(DioNotePlusApp.notebookRootPath + "/" + de.title))) {
						syncCallback.occurSyncError(mContext.getString(R.string.failed_restore));
						continue;
					}

					syncCallback.updateProgress();

					// A failed download ends the whole restore, not just this notebook, and it
					// does so without setting misCancel.
					if(!downloadFile(zipDe.contentSrc, backTitle)) {
						syncCallback.occurSyncError(mContext.getString(R.string.failed_restore));
						return;
					}

					FileUtils.createPath(DioNotePlusApp.notebookRootPath + "/" + de.title, false, true);
					File zipFile 	= new File(DioNotePlusApp.notebookRootPath + "/" + title);
					File unzipFile 	= new File(DioNotePlusApp.notebookRootPath + "/" + backTitle);
					syncCallback.updateProgress();

					try {
						ZipUtils.unzip(zipFile, unzipFile);
					} catch (Exception e) {
						e.printStackTrace();
						zipFile.delete();
						syncCallback.occurSyncError(mContext.getString(R.string.failed_restore));
						continue;
					}

					zipFile.delete();
					
					boolean isDefaulNotebook 	= false;
					// If a notebook with this title exists, the code records whether it was the
					// default and deletes its memos and row before the new insert. Otherwise the
					// restored notebook becomes the default only when its title equals the default
					// notebook title string.
					int notebookId = mNotebookDataManager.getNotebookIdByTitle(backTitle);
					if(mNotebookDataManager.existsNotebook(notebookId)) {
						isDefaulNotebook 	= Utils.getDefaultNotebookID(mContext)==notebookId;
						mMemoDataManager.deleteMemosOfNotebook(notebookId, true);
						mNotebookDataManager.deleteNotebook(notebookId, true);
					}
					else {
						isDefaulNotebook 	= backTitle.equals(mContext.getString(R.string.default_notebook_title));
					}
					int notebookIndex = 0;
					try {
						// The display order comes from notebook.xml; any parse or read failure
						// leaves it at 0.
						notebookIndex = NotebookXml.loadNotebook(DioNotePlusApp.notebookRootPath + "/" + backTitle + "/notebook.xml").order;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					
					// The zip entry's updated stamp is used as both the creation and the modified
					// time of the restored rows.
					long restoreTime = getDate(zipDe.updated);

					// An id of 0 or less means the insert failed, and the break abandons this
					// notebook's remaining zips.
					notebookId = mNotebookDataManager.insertNotebook(mNotebookDataManager.nextOrderIdx(), restoreTime, restoreTime, backTitle, notebookIndex);
					if(notebookId > 0) {
						if (isDefaulNotebook) {
							Utils.setPreferencesDefaultNotebookID(mContext, notebookId);
						}
					} else {
						break;
					}
					
					// The memos directory must exist for this zip to count; otherwise the loop
					// moves on to the next zip in the same folder.
					String folderTitle = DioNotePlusApp.notebookRootPath + "/" + backTitle + "/" + "memos";
					File sourceFile = new File(folderTitle);
					if (sourceFile.exists() && sourceFile.isDirectory()) {
						
						File [] memoFiles = sourceFile.listFiles(new FileFilter() {
							@Override
							public boolean accept(File pathname) {
								return pathname.isFile() && Utils.checkFileExtension(pathname.getName(), DioNotePlusApp.MEMO_EXTENSION);
							}
						});
						
						for(File f : memoFiles) {
							// The memo title is the file name up to its last dot.
							String fname 	= f.getName().substring(0, f.getName().lastIndexOf("."));
							int type 		= MemoType.INK_TEXT_MEMO.ordinal();
							
							String folder 	= DioNotePlusApp.notebookRootPath + "/" + backTitle + "/" + "drawings";
							File strokeF 	= new File(folder + "/" + fname);
							// A memo with a drawing folder becomes a sketch memo only when both
							// stroke files are present. Its last insert argument is then 1, while
							// ink-text memos get -1.
							if(strokeF.exists() && strokeF.isDirectory()) {

								File old 		= new File(strokeF, "fixedStroke.png");
								File neww 		= new File(strokeF, "sprites.raw");
								// a drawing folder without both stroke files is skipped
								if(!old.exists() || !neww.exists()) {
									continue;
								}
								type 		= MemoType.SKETCH_MEMO.ordinal();
								
							}

							// The modified time is one millisecond after the creation time.
							mMemoDataManager.insertMemo(notebookId, fname, restoreTime, restoreTime+1, type, 
									type==MemoType.SKETCH_MEMO.ordinal() ? 1 : -1);
							
							if(type == MemoType.INK_TEXT_MEMO.ordinal()) {
								Utils.prevNThumbFileExistCheck(mContext, f, Utils.getDisplayWidth(mContext), Utils.tempGetEditHeight(mContext));
							}
							mRestore = 0;
						}
						
					    // Runs once, after every memo row of the notebook has been inserted.
					    InkSearchUtils.syncNotebookMemos(mMemoDataManager, backTitle);
					    
					    if(memoFiles.length == 0) {
					    	mRestore = 0;
					    }
					    // At most one zip per remote notebook folder is restored.
					    break;
					} 
				}
			}
		}
	}

	/**
	 * Compares canonical paths and appends a separator to the root, so a sibling such as "<root>2"
	 * does not match. The root itself gives false, and any failure to resolve a path also gives
	 * false.
	 */
	private static boolean isInsideNotebookRoot(File file) {
		try {
			String root = new File(DioNotePlusApp.notebookRootPath).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Lists the folders at the feed root, trying up to four times 200 ms apart while the fetch
	 * returns null, and takes the first one titled with the app name. If none matches, a folder
	 * with that title is created at the feed root. The bare id is returned, and IO or runtime
	 * failures become GoogleException.
	 */
	private String getBaseFolderId() throws GoogleException {
		List<DocumentEntry> oldList = new ArrayList<DocumentEntry>();
    
		String baseFolderId = null;
    
		try {
			DocumentFeed docFeed = null;
			DocsUrl docsUrl = DocsUrl.of("default/private/full/folder%3Aroot/contents/-/folder/");
			
			// Only a null feed triggers another attempt; an IOException leaves the loop at once
			// through the catch below.
			for(int i = 0; i < 4; i++) {
				docFeed = DocsFeedParser.fetchDocuments(mTransport, docsUrl);
				if(docFeed != null) {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			if (docFeed != null && docFeed.entries != null) {
				oldList.addAll(docFeed.entries);
		        for (int i = 0; i < oldList.size(); i++) {
					if (oldList.get(i).title.equals(mContext.getString(R.string.app_name))) {
						baseFolderId = oldList.get(i).resourceId.substring(7);
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new GoogleException();
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new GoogleException();
		}

		if (baseFolderId == null) {
			// create the folder
			FolderEntry entry = new FolderEntry();
			String title = mContext.getString(R.string.app_name);
			entry.setTItle(title);
			try {
				String url = "https://docs.google.com/feeds/default/private/full/";
				entry = FolderEntry.executeInsert(mTransport, entry, url);
				baseFolderId = entry.getResourceId();
				baseFolderId = baseFolderId.replace("folder:", "");

				long updatedTime = getDate(entry.getUpdated());
				Date date = new Date(updatedTime);

				long currentTime = System.currentTimeMillis();
				Date date2 = new Date(currentTime);

			} catch (IOException e) {
				e.printStackTrace();
				throw new GoogleException();
			}
		}

		return baseFolderId;
	}

	/**
	 * Uploads in two steps: first it requests an upload-session URL for the target folder, where
	 * convert=false keeps the file as-is, then it sends the file to that URL. Returns null when no
	 * session URL comes back or when either step throws.
	 */
	private DocumentResource uploadFile(String filepath, String folderId,
			String fileTitle) {

		DocumentResource returnDoc = null;

		try {
			String locationUri = DocumentResource.getUploadUrl(mTransport,
					fileTitle,
					"https://docs.google.com/feeds/upload/create-session/default/private/full/folder%3A"
							+ folderId + "/contents?convert=false", filepath);
			if (locationUri != null) {
				returnDoc = DocumentResource.uploadFile(mTransport, locationUri,
						filepath);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnDoc;
	}

	/**
	 * Fetches a folder's contents up to four times and returns, from the first non-null feed with
	 * entries, either only the folder entries or only the non-folder entries. An IOException waits
	 * 200 ms before the next attempt, while a null feed retries at once; if all four attempts fail
	 * the list is empty.
	 */
	private List<DocumentEntry> getSubFileListEntry(String folderId, boolean isFolder) {
		List<DocumentEntry> oldList = new ArrayList<DocumentEntry>();
		List<DocumentEntry> newList = new ArrayList<DocumentEntry>();
		DocsUrl docsUrl = DocsUrl.of("default/private/full/folder%3A"+ folderId + "/contents/");
		DocumentFeed docFeed;

		for(int i = 0; i < 4; i++) {
			try {
				docFeed = DocsFeedParser.fetchFiles(mTransport, docsUrl);
				if (docFeed != null && docFeed.entries != null) {
					oldList.addAll(docFeed.entries);
					for (int j = 0; j < oldList.size(); j++) {

						// Entry type is decided by the resource-id prefix: "folder" means
						// subfolder, anything else counts as a file.
						if (oldList.get(j).resourceId.substring(0, 6).equals("folder")) {
							if (isFolder) {
								newList.add(oldList.get(j));
							}
						} else {
							if (!isFolder) {
								newList.add(oldList.get(j));
							}
						}

					}
				
					return newList;
				}
				
			} catch (IOException e) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return newList;
	}

	/**
	 * GETs the URL with the transport's auth header and writes the body to
	 * notebookRoot/<fileTitle>.zip, replacing any existing file, in 1 KB chunks. Returns false
	 * when the response has no content stream or on IOException.
	 */
	private boolean downloadFile(String downUrl, String fileTitle) {
		boolean rtn = true;
		HttpRequest request = mTransport.buildGetRequest();
		request.setUrl(downUrl);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = request.execute().getContent();
			if (is == null) {
				rtn = false;
			} else {
				File targetFile = new File(DioNotePlusApp.notebookRootPath + "/"+ fileTitle+".zip");
				if (targetFile.exists()) {
					targetFile.delete();
				}

				fos = new FileOutputStream(targetFile);
				byte[] b = new byte[1024];
				int readLen = 0;
				
				while ((readLen = is.read(b)) > 0) {
					fos.write(b, 0, readLen);
				}
				is.close();
				fos.close();
			}
		} catch (IOException e) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			rtn = false;
		}
		return rtn;
	}
  
    /**
     * Same as downloadFile but writes to searchData/inksearchdata.zip, one byte per read.
     */
    private boolean downloadSearchFile(String downUrl) {
        boolean rtn = true;
        HttpRequest request = mTransport.buildGetRequest();
        request.setUrl(downUrl);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = request.execute().getContent();
            if (is == null) {
                rtn = false;
            } else {
                File targetFile = new File(DioNotePlusApp.searchDataPath + "/inksearchdata.zip");
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                fos = new FileOutputStream(targetFile);

                int input = -1;
                while ((input = is.read()) != -1) {
                    fos.write(input);
                }
                is.close();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            rtn = false;
        }
        return rtn;
    }

	/**
	 * Reads fixed character positions of an ISO 8601 stamp: year at 0-3, month at 5-6, day at 8-9,
	 * hour at 11-12, minute at 14-15 and second at 17-18. Fractional seconds and zone suffix are
	 * ignored. The Date constructor reads the fields as local time, and adding the raw offset
	 * makes the result treat them as UTC, without any daylight-saving shift. A null or empty stamp
	 * yields the current time.
	 */
	private long getDate(String targetDate) {

		long targetTime 		= 0L;
		int year 				= 0;
		int month 				= 0;
		int day 				= 0;
		int hour 				= 0;
		int min 				= 0;
		int second 				= 0;

		Date date = null;
		Date currentDate = null;

		if (targetDate == null || targetDate.length() <= 0) {
			currentDate = new Date();
			targetTime = currentDate.getTime();
		} else {
			year 	= Integer.parseInt(targetDate.substring(0, 4));
			month 	= Integer.parseInt(targetDate.substring(5, 7));
			day 	= Integer.parseInt(targetDate.substring(8, 10));
			hour 	= Integer.parseInt(targetDate.substring(11, 13));
			min 	= Integer.parseInt(targetDate.substring(14, 16));
			second 	= Integer.parseInt(targetDate.substring(17, 19));

			date = new Date(year - 1900, month - 1, day, hour, min, second);
			date.setTime(date.getTime() + Calendar.getInstance().getTimeZone().getRawOffset());
			targetTime = date.getTime();
		}

		return targetTime;
	}
	
	/**
	 * Parses the stamp as getDate does and returns Date.compareTo against checkTime: negative when
	 * checkTime is earlier, 0 when equal and positive when later. It returns 1 when the stamp is
	 * null or empty.
	 */
	private int compareTime(long checkTime, String targetDate) {

		Date date = new Date(checkTime), currentDate = null;

		int year   	= 0;
		int month  	= 0;
		int day    	= 0;
		int hour  = 0;
		int min    	= 0;
		int second   = 0;
		int result 	= 1;
		if (targetDate == null || targetDate.length() <= 0) {

		} else {
			year = Integer.parseInt(targetDate.substring(0, 4));
			month = Integer.parseInt(targetDate.substring(5, 7));
			day = Integer.parseInt(targetDate.substring(8, 10));
			hour = Integer.parseInt(targetDate.substring(11, 13));
			min = Integer.parseInt(targetDate.substring(14, 16));
			second = Integer.parseInt(targetDate.substring(17, 19));
			
			currentDate = new Date(year - 1900, month - 1, day, hour, min, second);
			currentDate.setTime(currentDate.getTime() + Calendar.getInstance().getTimeZone().getRawOffset());
		}
		if (currentDate != null) {
			result = date.compareTo(currentDate);
		}
		return result;
	}

	@Override
	public boolean getIsCancelSync() {
		return mIsCancelSync;
	}

	@Override
	public void setIsCancelSync(boolean isCancelSync) {
		this.mIsCancelSync = isCancelSync;
	}

	@Override
	public boolean startBackup(ArrayList list, SyncCallback syncCallback) throws GoogleException {
	
		mGetBackup = true;
		
		if(list != null) {
			int memoCount = 0;
			for (Object s : list) {
				memoCount += mNotebookDataManager.countMemosInNotebookByTitle((String) s);
			}
			
			// For example, two notebooks with 3 and 5 memos give 2 + 8 = 10 steps: uploadFolder
			// advances once per notebook and uploadMemo once per memo row.
			int backupCount = (list.size()) + memoCount;
			syncCallback.setSyncFileCnt((backupCount));
			
			mRootFolderId 	= getBaseFolderId();
			
			for (Object s : list) {
				
				
				if(mIsCancelSync == true) {
					syncCallback.finishSync(2309);
					return false; 
				}
				int notebookId = mNotebookDataManager.getNotebookIdByTitle((String)s);
				String folderId = uploadFolder(syncCallback, (String) s);
				if (folderId == null) {
					return false;
				}
				uploadMemo(syncCallback, notebookId, (String) s, folderId);
			}
		} else {
			return false;
		}

		return mGetBackup; 
	}

	@Override
	public boolean startRestore(ArrayList list, SyncCallback syncCallback) throws GoogleException {

		boolean ret = false;
		if(list != null && !list.isEmpty()) {
			
			if (!FileUtils.hasEnoughStorage(3)) {
				syncCallback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
				return ret;
			}

			mIsRemoveQuestion = false;

			mRootFolderId = getBaseFolderId();

			int restoreCount = (list.size() * 2); 
			syncCallback.setSyncFileCnt(restoreCount);
			downloadNrestore(list, syncCallback);
			
			if (misCancel) {
				misCancel = false;
			} else {
				ret = true;
			}
		}

		return ret;
	}

	@Override
	public void setIsOverwrite(boolean isOverwrite, boolean isRemoveQuestion) {
		mIsOverwrite = isOverwrite;
		mIsRemoveQuestion = isRemoveQuestion;
				
	}

	@Override
	public int getRestoreNotebookCnt() throws GoogleException {
		int rtn = 0;
		if(mRootFolderId == null) {
			mRootFolderId = getBaseFolderId();
		}
		
		List<DocumentEntry> notebookList = getSubFileListEntry(mRootFolderId, true);
		
		for(int i = 0; i < notebookList.size(); i++) {
			DocumentEntry notebookDe = notebookList.get(i);
			List<DocumentEntry> zipList = getSubFileListEntry(notebookDe.resourceId.substring(7), false);
			for(int j = 0; j < zipList.size(); j++) {
				DocumentEntry zipDe = zipList.get(j);
				if(zipDe.resourceId.substring(0, 4).equalsIgnoreCase("file") && zipDe.title.endsWith(".zip")) {
					rtn++;
					break;
				} 
			}
		}
		
		return rtn;
	}

	@Override
	public boolean isAvailableRestore() throws GoogleException {
		boolean rtn = false;
		if(mRootFolderId == null) {
			mRootFolderId = getBaseFolderId();
		}
		
		List<DocumentEntry> notebookList = getSubFileListEntry(mRootFolderId, true);
		for(int i = 0; i < notebookList.size(); i++) {
			DocumentEntry notebookDe = notebookList.get(i);
			List<DocumentEntry> zipList = getSubFileListEntry(notebookDe.resourceId.substring(7), false);
			for(int j = 0; j < zipList.size(); j++) {
				DocumentEntry zipDe = zipList.get(j);
				if(zipDe.resourceId.substring(0, 4).equalsIgnoreCase("file") && zipDe.title.endsWith(".zip")) {
					return true;
				} 
			}
		}
		return rtn;
	}
	
	@Override
	public ArrayList getRestoreNotebookList() throws GoogleException {
		ArrayList rtn = new ArrayList();
		
		if(mRootFolderId == null) {
			mRootFolderId = getBaseFolderId();
		}
		
		List<DocumentEntry> notebookList = getSubFileListEntry(mRootFolderId, true);
		for(int i = 0; i < notebookList.size(); i++) {
			DocumentEntry notebookDe = notebookList.get(i);
			List<DocumentEntry> zipList = getSubFileListEntry(notebookDe.resourceId.substring(7), false);
			for(int j = 0; j < zipList.size(); j++) {
				DocumentEntry zipDe = zipList.get(j);
				if(zipDe.resourceId.substring(0, 4).equalsIgnoreCase("file") && zipDe.title.endsWith(".zip")) {
					rtn.add(notebookDe.title);
					break;
				} 
			}
		}
		
		return rtn;
	}
}
