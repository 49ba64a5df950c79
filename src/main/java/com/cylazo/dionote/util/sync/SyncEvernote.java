/*
 * Backs up local notebooks to an Evernote account and restores them from it, using a session plus
 * note-store and user-store clients. Backup zips each notebook folder and attaches it to a note
 * named after the notebook, inside a remote notebook in the "DioNote" stack. It then uploads each
 * memo's preview image as its own note and deletes that notebook's notes not touched in the pass.
 * Restore downloads and unzips such attachments, then rebuilds notebook and memo records from the
 * extracted folders. Backup and restore use mNoteStore and mAuthToken, which only
 * setEvernoteSession fills, so login, checkToken or checkAuth has to succeed first. Progress,
 * errors and overwrite questions go through the SyncCallback.
 */
package com.cylazo.dionote.util.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.util.Utils;
import com.cylazo.dionote.util.sync.SyncManager.SyncCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.NoteStoreClient;
import unnamed.UserStoreClient;
import unnamed.AuthenticationResult;
import unnamed.EvernoteSession;
import unnamed.EvernoteService;
import unnamed.EvernoteUtil;
import unnamed.InvalidAuthenticationException;
import unnamed.FileData;
import unnamed.EDAMNotFoundException;
import unnamed.EDAMSystemException;
import unnamed.EDAMUserException;
import unnamed.NoteFilter;
import unnamed.Note;
import unnamed.Notebook;
import unnamed.Resource;
import unnamed.ResourceAttributes;
import unnamed.TException;
import unnamed.TTransportException;
import unnamed.MemoType;
import unnamed.InkSearchUtils;
import unnamed.MemoRecordStore;
import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.NotebookXml;
import unnamed.FileUtils;
import unnamed.ZipUtils;

/**
 * Keeps per-run state in fields, so one backup or restore at a time is assumed; both run under
 * this object's monitor.
 */
public class SyncEvernote implements ISyncTarget {
	private static final String EVERNOTE_HOST = "www.evernote.com";
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	private static final EvernoteService EVERNOTE_SERVICE = EvernoteService.PRODUCTION;
	private static final String USER_AGENT = "ExampleCo/DioNote (Android) 1.25";
	private static final String USERSTORE_URL = "https://" + EVERNOTE_HOST + "/edam/user";
	private static final String NOTESTORE_URL_BASE = "https://" + EVERNOTE_HOST + "/edam/note/";
	private static final String APP_NAME = "Selvy Note";
	private static final String COMPANY_NAME = "ExampleCo";
	private static final String CLIENT_NAME = COMPANY_NAME + "/DioNote";
	/**
	 * Together with NOTE_SUFFIX, wraps the single en-media element that uploadFile builds, forming
	 * the whole ENML body of every uploaded note.
	 */
	private static final String NOTE_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note>";
	private static final String NOTE_SUFFIX = "</en-note>";
	
	/* DB */
	private static final int MEMO_ID_IDX = 0;
	/**
	 * MEMO_TITLE_IDX selects the title column that uploadMemo compares against remote note titles.
	 */
	private static final int MEMO_TITLE_IDX = 1;
	private static final int MEMO_SYNC_ID_IDX = 2;
	
	/**
	 * Projection passed to queryMemos in uploadMemo; its order must match the *_IDX constants
	 * above.
	 */
	public static final String[] EVERNOTE_MEMO_PROJ = {
		"_id",  // 0
		"KEY_MEMO_TITLE", // 1
		"KEY_EVERNOTE_ID" // 2
	};
	
	/**
	 * Returned to callers through getNotebookProj.
	 */
	private static final String[] EVERNOTE_NOTEBOOK_PROJ = {
		"_id", // 0
		"KEY_COVER_TITLE_STRING", // 1
		"KEY_EVERNOTE_ID",
		"KEY_IS_DELETED"
	};
	private Context mContext;
	private String mSyncTargetName;
	protected EvernoteSession mEvernoteSession;
	private DioNoteRecordStore mNotebookDataManager;
	private MemoRecordStore mMemoDataManager;
	
	/**
	 * Checked before each notebook in startBackup, before each memo in uploadMemo, and per
	 * notebook and note in startRestore; finishSync receives 2309 for a cancelled backup and 2310
	 * for a cancelled restore.
	 */
	private boolean mIsCancelSync = false;
	String mAuthToken;
	UserStoreClient mUserStore;
	/**
	 * Static, so every instance shares it; each constructor reassigns it to this target's
	 * preferences file.
	 */
	static SharedPreferences mPref;
	private static final int GET_USER_NAME = 0;
	
	private NoteStoreClient mNoteStore;
	/**
	 * GUIDs that folderListCheck treats as kept; deleteFolder removes remote notebooks that are
	 * not listed here.
	 */
	private ArrayList mNoteBookGuid = new ArrayList<String>();
	/**
	 * GUIDs of notes created or updated for the current notebook; startBackup clears it per
	 * notebook, so the cleanup in uploadMemo spares only this notebook's uploads.
	 */
	private ArrayList mNoteGuid = new ArrayList<String>();
	/**
	 * Answer to the overwrite question in startRestore; it is set by setIsOverwrite, or forced
	 * true when the wait is interrupted.
	 */
	private boolean mIsOverwrite = true ;
	/**
	 * Once true, later notebooks in the same restore reuse the last mIsOverwrite answer without
	 * asking; startRestore resets it.
	 */
	private boolean mIsRemoveQuestion = false;
	private static final String THRITF_MESSAGE_CACHE_FILE = "thritf_message.cache";
	/**
	 * Titles whose remote notebook creation failed with a name conflict; they are sent through
	 * sendConflictList when the backup finishes.
	 */
	private ArrayList mconflictName = new ArrayList<String>();
	/**
	 * Tells startBackup that a null GUID came from a name conflict, so that notebook is skipped
	 * rather than ending the backup.
	 */
	private boolean mIsConflictName = false;
	/**
	 * Titles longer than 80 characters, skipped by backup or restore and then reported with
	 * sendSizeOverNameList.
	 */
	private ArrayList mOutofSizeList = new ArrayList<String>();
	/**
	 * Reset to true when a backup starts; any upload or lookup failure clears it. It becomes the
	 * backup result and also gates the note cleanup in uploadMemo.
	 */
	private boolean mGetBackup = true;
	String mUsername;
	private String mPassword;
	private AuthenticationResult mAuthResult = null;
	/**
	 * Set by uploadFile when the server reports the upload quota; the caller reads it to choose
	 * the error text, then resets it.
	 */
	private boolean mIsUploadLimit = false;

	/**
	 * Preferences live in a file named after the SyncType name plus a fixed suffix; the session
	 * singleton is bound to the consumer settings above.
	 */
	public SyncEvernote(Context context) {
		mContext = context;
		mSyncTargetName = SyncType.Evernote.toString();
		mPref = mContext.getSharedPreferences(mSyncTargetName + "SYNC_PREFERENCE", 0);
		mEvernoteSession = EvernoteSession.getInstance(
				context,
				CONSUMER_KEY,
				CONSUMER_SECRET,
				EVERNOTE_SERVICE);
		mNotebookDataManager = DioNoteRecordStoreHolder.getInstance(mContext);
		mMemoDataManager = MemoRecordStore.getInstance(mContext);
	}

	@Override
    public String[] getNotebookProj() {
	    return EVERNOTE_NOTEBOOK_PROJ;
    }
	
	@Override
	public boolean login(String id, String password) {
		boolean retValue = false;
		mEvernoteSession.authenticate(mContext);
		SharedPreferences.Editor editor = mPref.edit();
		if(!setEvernoteSession()) {
			editor.putBoolean("SYNC_LOGINED", false);
			editor.putBoolean("SYNC_SETTING", true);
			editor.commit();
		} else {
			// The thread only posts a message delayed by one second; the lookup itself runs in
			// handleMessage on the thread whose Looper the handler was bound to.
			Thread notebookThread = new Thread(new Runnable() {
				public void run() {
					Message msg = mMessageHandler.obtainMessage(GET_USER_NAME);
					mMessageHandler.sendMessageDelayed(msg, 1000);
				}
			});
			notebookThread.start();
			editor.putString("SYNC_PREF_PW", password);
			editor.putBoolean("SYNC_LOGINED", true);
			editor.putString("SYNC_PREF_AUTH", mAuthToken);
			editor.putBoolean("SYNC_SETTING", true);
			editor.commit();
			retValue = true;
		}
		return retValue;
	}
	
	/**
	 * Copies the token and authentication result from the session. Clients are built only when a
	 * result exists. If user-store creation throws, mNoteStore already holds the new client while
	 * this still returns false.
	 */
	public boolean setEvernoteSession() {
		boolean retValue = false;
		mAuthToken = mEvernoteSession.getAuthToken();
		mAuthResult = mEvernoteSession.getAuthenticationResult();
		if (mAuthResult != null) {
			try {
				mNoteStore = mEvernoteSession.getClientFactory().createNoteStoreClient();
				mUserStore = mEvernoteSession.getClientFactory().createUserStoreClient();
				retValue = true;
			} catch (TTransportException e) {
			    e.printStackTrace();
			}
		}
		return retValue;
	}

	@Override
	public boolean checkToken() {
		boolean retValue = false;
		SharedPreferences.Editor editor = mPref.edit();
		if(!mEvernoteSession.isLoggedIn()) {
			editor.putBoolean("SYNC_LOGINED", false);
			editor.putBoolean("SYNC_SETTING", true);
			editor.commit();
		} else {
			if(!setEvernoteSession()) {
				editor.putBoolean("SYNC_LOGINED", false);
				editor.putBoolean("SYNC_SETTING", true);
				editor.commit();
			} else {
				// initializeApi runs only when isInitializeApi reports no user-store client.
				if(!isInitializeApi()) {
					initializeApi();
				}
				Thread getUserName = new Thread(new Runnable() {
					public void run() {
						Message msg = mMessageHandler.obtainMessage(GET_USER_NAME);
						mMessageHandler.sendMessageDelayed(msg, 1000);
					}
				});
				getUserName.start();
				editor.putBoolean("SYNC_LOGINED", true);
				editor.putString("SYNC_PREF_AUTH", mAuthToken);
				editor.putBoolean("SYNC_SETTING", true);
				editor.commit();
				retValue = true;
			}
		}
		return retValue;
	}
		
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs this
	 * object.
	 */
	Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// A cached SYNC_PREF_ID wins; the user store is queried only when none is stored, and
			// its answer is cached. A Thrift error is logged and mUsername stays null.
			case GET_USER_NAME: {
				mUsername = mPref.getString("SYNC_PREF_ID", null);
				if(mUsername == null) {
					try {
						mUsername = mUserStore.client.getUser(mAuthToken).getUsername();
						SharedPreferences.Editor editor = mPref.edit();
						editor.putString("SYNC_PREF_ID", mUsername);
						editor.commit();
					} catch (EDAMUserException e) {
						e.printStackTrace();
					} catch (EDAMSystemException e) {
						e.printStackTrace();
					} catch (TException e) {
						e.printStackTrace();
					}
				}
			}
			break;
			}
		}
	};
	
	@Override
	public void checkAuth() {
		if(setEvernoteSession()) {
			if(!isInitializeApi()) {
				initializeApi();
			}
			Thread getUserName = new Thread(new Runnable() {
				public void run() {
					Message msg = mMessageHandler.obtainMessage(GET_USER_NAME);
					mMessageHandler.sendMessageDelayed(msg, 1000);
				}
			});
			getUserName.start();
			
			SharedPreferences.Editor editor = mPref.edit();
			// The username lookup is delayed by one second, so this stores whatever mUsername held
			// before this call.
			editor.putString("SYNC_PREF_ID", mUsername);
			editor.putBoolean("SYNC_LOGINED", true);
			editor.putString("SYNC_PREF_AUTH", mAuthToken);
			editor.putBoolean("SYNC_SETTING", true);
			editor.commit();
		}
	}

	@Override
	public boolean logout() {
		mAuthToken = null;
		mNoteStore = null;
		try {
	        mEvernoteSession.logOut(mContext);
        } catch (InvalidAuthenticationException e) {
        	e.printStackTrace();
        }
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean("SYNC_LOGINED", false);
		editor.putString("SYNC_PREF_PW", "");
		editor.putBoolean("SYNC_SETTING", true);
		editor.commit();
		return true;
	}
	
	@Override
	public SyncType getType() {
		return SyncType.Evernote;
	}

	@Override
	public String getUsername() {
		return mUsername;
	}

	@Override
	public String getPassword() {
		return mPassword;
	}

	@Override
	public long getLastSyncTime() {
		// 0 when no sync time has been stored yet.
		return mPref.getLong("SYNC_LAST_TIME", 0);
	}

	@Override
	public void updateLastSyncTime(long syncTime) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putLong("SYNC_LAST_TIME", syncTime);
		editor.commit();
		
		editor = mContext.getSharedPreferences("SYNC_PREFERENCE", 0).edit();
		editor.putLong("SYNC_LAST_TIME", syncTime);
		editor.commit();
	}
	
	/**
	 * Reports only whether a user-store client exists; it makes no server call.
	 */
	private boolean isInitializeApi() {
		if(mUserStore == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * True only when a user-store client exists and the server accepts CLIENT_NAME in
	 * checkVersion; a TException, or a rejected version, writes nothing and returns false.
	 */
	private boolean initializeApi() {
		boolean retValue = false;
		try {
			if (mUserStore != null && mUserStore.client.checkVersion(CLIENT_NAME)) {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putString("SYNC_PREF_ID", mUsername);
				editor.putBoolean("SYNC_LOGINED", true);
				editor.putString("SYNC_PREF_AUTH", mAuthToken);
				editor.commit();
				retValue = true;
			}
			return retValue;
		} catch (TException e) {
			return retValue;
		}
	}
	
	private File getTempDir() {
		// Builds, without creating anything, a File for the cache name directly under the external
		// storage root.
		File path = new File(Environment.getExternalStorageDirectory(), THRITF_MESSAGE_CACHE_FILE);
		return path;
	}
	
	/**
	 * Looks for a notebook in the "DioNote" stack whose name equals the title exactly. If none is
	 * found, or the listing fails, it creates one. It then uploads the zip and ticks progress
	 * once. It returns the notebook GUID, or null when mNoteStore is null or creation fails.
	 */
	private String uploadFolder(SyncCallback callback, final String notebookTitle) {
		String retValue = null;
		boolean isExistNotebook = false;
		if(mNoteStore != null) {
			try {
			    Iterator i = mNoteStore.getService().listNotebooks(mAuthToken).iterator();
			    while(i.hasNext()) {
			    	final Notebook notebook = (Notebook)i.next();
			    	final String creator = notebook.getStack();
			    	// A same-named notebook outside the stack does not match, so creation is
			    	// attempted and can end in the name conflict that makeNotebookFolder records.
			    	if(creator != null && creator.equals("DioNote")) {
			    		final String title =notebook.getName();
			    		if(title.equals(notebookTitle)) {
			    			isExistNotebook = true;
			    			retValue = notebook.getGuid();
			    			break;
			    		}
			    	}
			    }
			} catch (EDAMUserException e) {
				e.printStackTrace();
				retValue = null;
			} catch (EDAMSystemException e) {
				e.printStackTrace();
				retValue = null;
			} catch (TException e) {
				e.printStackTrace();
				retValue = null;
			}
			
			if(!isExistNotebook) {
				retValue = makeNotebookFolder(notebookTitle);
			}
			
			if(retValue != null) {
				uploadNotebookZipFile(callback, notebookTitle, retValue);
				// The one tick for the notebook itself, matching the per-notebook share added to
				// the total in startBackup.
				callback.updateProgress();
			}
		}
		return retValue;
	}
	
	/**
	 * Zips dataPath/<name> into a sibling "<name>.zip", uploads it into an existing same-titled
	 * note or a new one, records the note GUID, and then deletes the zip. A failed storage check
	 * or zip failure clears mGetBackup and returns early.
	 */
	private void uploadNotebookZipFile (SyncCallback callback, String notebookName, String newGuid) {
		final String strPath = DioNotePlusApp.dataPath + "/" + notebookName;
		final File memosFolder = new File(strPath);
		if (memosFolder.isDirectory() && memosFolder.exists()) {
			final long notebookSize = FileUtils.folderSize(memosFolder);
			// Size is converted to whole megabytes by integer division; for example 5,500,000
			// bytes gives 5.
			final boolean sdcardCheck = FileUtils.hasEnoughStorage(notebookSize/1024/1024);
			
			if (!sdcardCheck) {
				callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
				mGetBackup = false;
				return;
			}
			
			try {
				ZipUtils.zipFolder(memosFolder.getAbsolutePath(), memosFolder.getAbsolutePath() + ".zip");
			} catch (Exception e) {
				e.printStackTrace();
				mGetBackup = false;
				return;
			}
			Note existNote = null;
			
			final NoteFilter filter = new NoteFilter();
			/* 등록되어 있는 note 중 같은 이름의 note가 있는지 확인 */
			filter.setNotebookGuid(newGuid);
			try {
				// Only the first 1000 notes are searched. If the search fails, existNote stays
				// null and uploadFile creates a new note.
				Iterator i = mNoteStore.getService().findNotes(mAuthToken, filter, 0, 1000).getNotes().iterator();
				while(i.hasNext()) {
					Note note = (Note)i.next();
					String title = note.getTitle();
					if(title.equals(notebookName)) {
						existNote = note;
						break;
					}
				}
			} catch (EDAMUserException e) {
				e.printStackTrace();
			} catch (EDAMSystemException e) {
				e.printStackTrace();
			} catch (EDAMNotFoundException e) {
				e.printStackTrace();
			} catch (TException e) {
				e.printStackTrace();
			} 

			Note mNote = uploadFile(existNote, newGuid, memosFolder.getAbsolutePath() + ".zip", notebookName);
			if(mNote != null) {
				mNoteGuid.add(mNote.getGuid());
			} else {
				if(mIsUploadLimit) {
					String err = String.format(mContext.getString(R.string.evernote_upload_limit), notebookName);
					callback.occurSyncError(err);
					mIsUploadLimit = false;
				} else {
					String err = String.format(mContext.getString(R.string.sync_notebook_backup_fail), notebookName);
					callback.occurSyncError(err);
				}
				mGetBackup = false;
			}
			File f = new File(memosFolder.getAbsolutePath() + ".zip");
			f.delete();
		} else {
			// A missing folder is reported, except when the name equals the "select all" label.
			if(!notebookName.equals(mContext.getString(R.string.backup_select_all))) {
				String strError = mContext.getString(R.string.sync_dir_exist_error);
				callback.occurSyncError(strError);
			}
		}
	}
	
	/**
	 * Creates a notebook in the "DioNote" stack, stamped with the current time, and returns its
	 * GUID, or null on any Thrift error.
	 */
	private String makeNotebookFolder(String title) {
		Notebook notebook = new Notebook();
		notebook.setName(title);
		notebook.setStack("DioNote");
		final long createTime = Calendar.getInstance().getTimeInMillis();
		notebook.setServiceCreated(createTime);
		notebook.setServiceUpdated(createTime);
		try {
			notebook = mNoteStore.getService().createNotebook(mAuthToken, notebook);
		} catch (EDAMUserException e) {
			// A name conflict is recognised by exact comparison with the exception's text; it
			// records the title and raises the flag that startBackup checks.
			if(e.toString().equals("EDAMUserException(errorCode:DATA_CONFLICT, parameter:Notebook.name)")) {
				mconflictName.add(title);
				mIsConflictName = true;
			}
			e.printStackTrace();
			notebook = null;
		} catch (EDAMSystemException e) {
			e.printStackTrace();
			notebook = null;
		} catch (TException e) {
			e.printStackTrace();
			notebook = null;
		}
		return (notebook != null) ? notebook.getGuid() : null;
	}
	
	/**
	 * Collects every non-default remote notebook, in any stack, whose GUID is not in
	 * mNoteBookGuid. It deletes up to 1000 notes in each and then expunges the notebooks. Errors
	 * for one notebook are logged and the loops continue.
	 */
	private void deleteFolder(Cursor c) {
		try {
			ArrayList noteTitle = new ArrayList();
			Iterator i = mNoteStore.getService().listNotebooks(mAuthToken).iterator();
			while(i.hasNext()) {
				final Notebook notebook = (Notebook)i.next();
				if(!folderListCheck(notebook.getGuid()) && !notebook.isDefaultNotebook()) {
					noteTitle.add(notebook.getGuid());
				}
			}
			for(int idx = 0; idx < noteTitle.size(); idx++) {
				final String guid = (String)noteTitle.get(idx);
				try {
					final NoteFilter filter = new NoteFilter();
					filter.setNotebookGuid(guid);
					Iterator j = mNoteStore.getService().findNotes(mAuthToken, filter, 0, 1000).getNotes().iterator();
					while(j.hasNext()) {
						final Note note = (Note)j.next();
						final String noteGuid = note.getGuid();
						mNoteStore.getService().deleteNote(mAuthToken, noteGuid);
					}
				} catch (EDAMUserException e1) {
					e1.printStackTrace();
				} catch (EDAMSystemException e1) {
					e1.printStackTrace();
				} catch (TException e1) {
					e1.printStackTrace();
				}
			}
			
			// Runs only after all note deletions, using separate send and receive calls for each
			// expunge.
			for(int idx = 0; idx < noteTitle.size(); idx++) {
				final String guid = (String)noteTitle.get(idx);
				try {
					NoteStoreClient client = mNoteStore.getService();
		    		client.sendExpungeNotebook(mAuthToken, guid);
		    		client.receiveExpungeNotebook();
				} catch (EDAMUserException e1) {
					e1.printStackTrace();
				} catch (EDAMSystemException e1) {
					e1.printStackTrace();
				} catch (TException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search of mNoteBookGuid; an empty list gives false.
	 */
	private boolean folderListCheck(String guid) {
		boolean retValue = false;
		int size = mNoteBookGuid.size();
		if(size > 0) {
			for(int idx = 0; idx < size; idx++) {
				if(guid.equals(mNoteBookGuid.get(idx))) {
					retValue = true;
					break;
				}
			}
		} else
			retValue = false;
		return retValue;
	}
	
	/**
	 * Linear search of mNoteGuid, used by the cleanup in uploadMemo; an empty list gives false.
	 */
	private boolean isUploadedNote(String guid) {
		boolean retValue = false;
		int size = mNoteGuid.size();
		if(size > 0) {
			for(int idx = 0; idx < size; idx++) {
				if(guid.equals(mNoteGuid.get(idx))) {
					retValue = true;
					break;
				}
			}
		} else
			retValue = false;
		return retValue;
	}

	/**
	 * For each memo of the notebook, it finds a same-titled remote note and uploads the memo's
	 * preview PNG into it, or into a new note. It then deletes notes in the remote notebook that
	 * this pass did not upload. Example: remote notes "Work" (the zip), "A" and "B", with only
	 * memo "A" left locally; mNoteGuid holds the GUIDs of Work and A, so "B" is deleted.
	 */
	private void uploadMemo(SyncCallback callback, int notebookId, String notebookTitle, String newGuid) {
		final String whereClause = "KEY_NOTEBOOK_ID" + "=" + "'" + notebookId + "'";
		final Cursor memoCursor = mMemoDataManager.queryMemos(EVERNOTE_MEMO_PROJ, whereClause, -1, true);
		
		if(memoCursor != null) {
			if (memoCursor.moveToFirst()) {
				do {

					// Reports 2309 and clears mGetBackup, which also stops the cleanup loop below
					// from deleting anything.
					if(mIsCancelSync) {
						callback.finishSync(2309);
						mGetBackup = false;
						break;
					}
					final String memoTitle = memoCursor.getString(MEMO_TITLE_IDX);
					NoteFilter filter = new NoteFilter();
					Note note = null;
					/* 등록되어 있는 note 중 같은 이름의 note가 있는지 확인 */
					filter.setNotebookGuid(newGuid);
					try {
						// A failed lookup leaves note null, so a new note is created, and it
						// clears mGetBackup.
						final Iterator i = mNoteStore.getService().findNotes(mAuthToken, filter, 0, 1000).getNotes().iterator();
						while(i.hasNext()) {
							final Note iNote = (Note)i.next();
							final String title = iNote.getTitle();
							if(title.equals(memoTitle)) {
								note = iNote;
								break;
							}
						}
					} catch (EDAMUserException e) {
						e.printStackTrace();
						note = null;
						mGetBackup = false;
					} catch (EDAMSystemException e) {
						e.printStackTrace();
						note = null;
						mGetBackup = false;
					} catch (EDAMNotFoundException e) {
						e.printStackTrace();
						note = null;
						mGetBackup = false;
					} catch (TException e) {
						e.printStackTrace();
						note = null;
						mGetBackup = false;
					}

					final String strPath = MemoRecordStore.getPreviewPath(notebookTitle, memoTitle);
					// A memo without a preview path uploads nothing and reports no error, but
					// still ticks progress.
					if (strPath != null && !strPath.isEmpty()) {
						File previewImage = new File(strPath);
						if (previewImage.exists()) {
							note = uploadFile(note, newGuid, strPath, memoTitle);
							if(note != null) {
								mNoteGuid.add(note.getGuid());
							}else {
								String err;
								if(mIsUploadLimit) {
									err = String.format(mContext.getString(R.string.evernote_upload_limit), memoTitle);
									callback.occurSyncError(err);
									mIsUploadLimit = false;
								} else {
									err = String.format(mContext.getString(R.string.failed_backup), memoTitle);
									callback.occurSyncError(err);
								}
								mGetBackup = false;
							}
						} else {
							callback.occurSyncError(String.format(mContext.getString(R.string.failed_backup), memoTitle));
							mGetBackup = false;
						}
					}
					// One tick per memo whatever the outcome, matching the per-memo count in
					// startBackup.
					callback.updateProgress();
				} while (memoCursor.moveToNext());
			}
			memoCursor.close();
			// remove notes of this notebook that were not uploaded in this backup
			try {
	            final NoteFilter filter = new NoteFilter();
	            filter.setNotebookGuid(newGuid);
	            Iterator j = mNoteStore.getService().findNotes(mAuthToken, filter, 0, 1000).getNotes().iterator();
	            // mGetBackup is not reset per notebook, so after any failure earlier in this
	            // backup, no note is deleted here.
	            while(mGetBackup && j.hasNext()) {
	    			final Note note = (Note)j.next();
	    			final String noteGuid = note.getGuid();
	    			if(!isUploadedNote(noteGuid)) {
	    				mNoteStore.getService().deleteNote(mAuthToken, noteGuid);
	    			}
	    		}
            } catch (EDAMUserException e) {
            	e.printStackTrace();
            	mGetBackup = false;
            } catch (EDAMSystemException e) {
            	e.printStackTrace();
            	mGetBackup = false;
            } catch (EDAMNotFoundException e) {
            	e.printStackTrace();
            	mGetBackup = false;
            } catch (TException e) {
            	e.printStackTrace();
            	mGetBackup = false;
            }
		}
		
	}
	
	/**
	 * Uses the given note, or a new one, and gives it a title ("No title" when empty). It replaces
	 * its resources with the file as a single attachment and sets ENML content that references it.
	 * A note without a GUID is created, and one with a GUID is updated. Any Throwable yields null.
	 */
	private Note uploadFile(Note update, String newGuid, final String strLocalPath, String noteTitle) {
		Note note = null;
		if (strLocalPath != null) {

			Resource newRes = null;
			BufferedInputStream bis = null;
			if(update != null)
				note = update;
			else 
				note = new Note();
			
			if (noteTitle != null && !"".equals(noteTitle)) {
				note.setTitle(noteTitle);
			} else {
				note.setTitle("No title");
			}

			try {
				bis = new BufferedInputStream(new FileInputStream(strLocalPath));
				// The hash is read from the stream, which is then closed; FileData gets the File
				// itself.
				FileData data = new FileData(EvernoteUtil.hash(bis), new File(strLocalPath));
				bis.close();
				
				// Clears whatever list getResources returns before the new resource is added.
				List tmps = note.getResources();
				if(tmps != null) {
					int tmpSize = tmps.size();
					if(tmpSize > 0) {
						tmps.clear();
					}
				}

				newRes = new Resource();
				// Text after the last dot; for example ".../Work.zip" gives "zip".
				String extension = strLocalPath.substring(strLocalPath.lastIndexOf(".") + 1);
				if(extension != null && extension.equalsIgnoreCase("zip")) {
					newRes.setMime("application/zip");
				} else if(extension != null && extension.equalsIgnoreCase("png")) {
					newRes.setMime("image/png");
				} else {
					// Unsupported types return before any server call; by then the passed-in note
					// already has its new title and cleared resources.
					return null;
				}

				newRes.setData(data);

				// Last path segment, for example "Work.zip"; restore and the restore listings look
				// for exactly "<title>.zip".
				String path = strLocalPath.substring(strLocalPath.lastIndexOf("/")+1);
				ResourceAttributes att = new ResourceAttributes();
				att.setFileName(path);
				newRes.setAttributes(att);
				note.addToResources(newRes);

				// The hash attribute is the hex of the resource body hash, so the en-media tag
				// refers to this attachment.
				String enMedia = "<en-media type=\"" + newRes.getMime() + "\" hash=\"" + EvernoteUtil.bytesToHex(newRes.getData().getBodyHash()) + "\"/>";
				String content = NOTE_PREFIX + enMedia + NOTE_SUFFIX;
				note.setContent(content);
				if(note.getGuid() == null) {
					// With no target notebook, one named after the note title is created first; if
					// that fails, null is returned.
					if(newGuid == null || newGuid.isEmpty()) {
						newGuid = makeNotebookFolder(noteTitle);
					}
					if(newGuid != null && !newGuid.isEmpty()) {
						note.setNotebookGuid(newGuid);
						final long createTime = Calendar.getInstance().getTimeInMillis();
						note.setCreated(createTime);
						note.setUpdated(createTime);
						note = mNoteStore.getService().createNote(mAuthToken, note);
					} else {
						note = null;
					}
				} else{
					final long createTime = Calendar.getInstance().getTimeInMillis();
					note.setUpdated(createTime);
					note = mNoteStore.getService().updateNote(mAuthToken, note);
				}
			} catch (Throwable e) {
				String strErr = e.toString();
				// Exact match on the exception text; only this case sets mIsUploadLimit.
				if(strErr.equals("EDAMUserException(errorCode:QUOTA_REACHED, parameter:Accounting.uploadLimit)")) {
					mIsUploadLimit = true;
				}
				note = null;
				if(bis != null) {
					try {
						bis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
		}
		return note;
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
	public boolean startBackup(ArrayList notebookTitleList, SyncCallback callback) {
		boolean result = false;
		mconflictName.clear();
		mIsConflictName = false;
		mOutofSizeList.clear();
		mGetBackup = true;
		if(notebookTitleList != null) {
			int cnt = 0;
			
			Iterator<String> it = notebookTitleList.iterator();
			
			while(it.hasNext()) {
				String notebookTitle = it.next();
				int memoCnt = mNotebookDataManager.countMemosInNotebookByTitle(notebookTitle);
				cnt += memoCnt;
			}
			// Example: two notebooks holding 3 and 5 memos give 8 + 2 = 10 ticks.
			callback.setSyncFileCnt(cnt + notebookTitleList.size());
			synchronized(this) {
				it = notebookTitleList.iterator();
				while(it.hasNext()) {
					String notebookTitle = it.next();
					
					// An oversized title is skipped, but its memo count plus one is ticked so the
					// bar still reaches the total; 3 memos give 4 ticks.
					if(!checkStringSize(notebookTitle)) {
						mOutofSizeList.add(notebookTitle);
						int memoCount = mNotebookDataManager.countMemosInNotebook(mNotebookDataManager.getNotebookIdByTitle(notebookTitle), false) + 1;
						for(int idx = 0; idx < memoCount; idx++) {
							callback.updateProgress();
						}
					} else {
						if(mIsCancelSync) {
							callback.finishSync(2309);
							result = false;
							return result;
						}
						// Cleared before each notebook so the cleanup in uploadMemo removes only
						// this notebook's stale notes.
						mNoteGuid.clear();
						final int noteId = mNotebookDataManager.getNotebookIdByTitle(notebookTitle);
						String newGuid = uploadFolder(callback, notebookTitle);
						// On a name conflict, the zip and memos are skipped and their ticks
						// supplied here. Any other null ends the backup with false before the
						// conflict and size lists are sent.
						if(newGuid == null) {
							if(mIsConflictName) {
								int memoCount = mNotebookDataManager.countMemosInNotebook(mNotebookDataManager.getNotebookIdByTitle(notebookTitle), false) + 1;
								for(int idx = 0; idx < memoCount; idx++) {
									callback.updateProgress();
								}
								mIsConflictName = false;
								continue;
							} else {
								result = false;
								return result;
							}
						}
						uploadMemo(callback, noteId, notebookTitle, newGuid);
					}
				}
			}
			
			if(mconflictName.size() > 0)
				callback.sendConflictList(mconflictName);
			if(mOutofSizeList.size() >0)
				callback.sendSizeOverNameList(mOutofSizeList);
			// True only if no step in this run cleared mGetBackup.
			result = mGetBackup;
		} else {
			result = false;
			callback.occurSyncError(mContext.getString(R.string.failed_backup));
		}
		return result;
	}

	@Override
	public boolean startRestore(ArrayList notebookTitleList, SyncCallback callback) {
		
		if(notebookTitleList == null || notebookTitleList.isEmpty()) {
			return false;
		}
		
		// 3 is in the same megabyte unit as the figure passed to hasEnoughStorage in
		// uploadNotebookZipFile.
		boolean sdcardCheck = FileUtils.hasEnoughStorage(3);

		if(!sdcardCheck) {
			callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
			return false;
		}
		
		mOutofSizeList.clear();
		mIsRemoveQuestion = false;
		// Two ticks per title, one after download and one after the rebuild, matching
		// getRestoreNotebookCnt, which adds 2 per notebook.
		callback.setSyncFileCnt(notebookTitleList.size() * 2);
		FileOutputStream fos = null;
		try {
	        Iterator i = mNoteStore.getService().listNotebooks(mAuthToken).iterator();
	        while(i.hasNext()) {
	        	final Notebook notebook = (Notebook)i.next();
	        	
	        	if(mIsCancelSync) {
	        		callback.finishSync(2310);
	        		return false;
	        	}
		    	final String creator = notebook.getStack();
		    	if(creator != null && creator.equals("DioNote")) {
		    		final String title = notebook.getName();
		    		if(notebookTitleList.contains(title)) {
		    			
		    			if(!checkStringSize(title)) {
		    				mOutofSizeList.add(title);
		    				int memoCount = mNotebookDataManager.countMemosInNotebook(mNotebookDataManager.getNotebookIdByTitle(title), false) + 1;
		    				for(int idx = 0; idx < memoCount; idx++) {
		    					callback.updateProgress();
		    				}
		    				continue;
		    			}
		    			
		    			// Rejects titles whose folder or zip would resolve outside dataPath, for
		    			// example "../x".
		    			if(!isInsideDataPath(title)) {
		    				callback.occurSyncError(String.format(mContext.getString(R.string.sync_notebook_backup_fail), title));
		    				continue;
		    			}
		    			
		    			// When a local cover has this title, it asks once and waits on this
		    			// monitor; once the question has been removed, the last answer is reused.
		    			// An interrupted wait counts as overwrite, and a "no" ticks once and
		    			// skips.
		    			synchronized(this) {
			    			if(mNotebookDataManager.existsCoverTitle(title)) {
			    				if(!mIsRemoveQuestion) {
			    					callback.askOverwrite(title);
			    					try {
			    						wait();
			    					} catch (InterruptedException e) {
			    						e.printStackTrace();
			    						mIsOverwrite = true;
			    					}
			    				}
			    				if(mIsOverwrite == false) {
			    					callback.updateProgress();
			    					continue;
			    				}
			    			}
		    			}
		    			
		    			String newGuid = notebook.getGuid();
		    			NoteFilter filter = new NoteFilter();
		    			
		    			/* 등록되어 있는 note 중 같은 이름의 note가 있는지 확인 */
		    			filter.setNotebookGuid(newGuid);
		    			
		    			Note note = null;
		    			// Picks the note whose title equals the notebook name; with none, the
		    			// notebook is skipped without a tick or error.
		    			Iterator j = mNoteStore.getService().findNotes(mAuthToken, filter, 0, 1000).getNotes().iterator();
		    			while(j.hasNext()) {
		    				final Note iNote = (Note)j.next();
		    				
		    				if(mIsCancelSync) {
		    					callback.finishSync(2310);
		    					return false;
		    				}
		    				final String noteTitle = iNote.getTitle();
		    				if(noteTitle.equals(title)) {
		    					note = iNote;
		    					break;
		    				}
		    			}
		    			if(note == null) {
		    				continue;
		    			}
		    			
		    			// download the zipped notebook attached to the note
		    			String strName = null;
		    			for (Resource myres : (List<Resource>) note.getResources()) {
		    				ResourceAttributes tmp = myres.getAttributes();
		    				if(tmp != null) {
		    					String fileName = tmp.getFileName();
		    					if(fileName != null && fileName.equals(title + ".zip")) {
		    						strName = fileName;
		    						FileData bod = myres.getData();
		    						if (bod != null) {
		    							byte[] tmpByte = bod.getBody();
		    							// The zip file is written only in this branch, where the
		    							// body is fetched with getResourceData.
		    							if(tmpByte == null || tmpByte.length == 0) {
		    								tmpByte = mNoteStore.getService().getResourceData(mAuthToken, myres.getGuid());
		    								File folder = new File(DioNotePlusApp.dataPath + "/" + strName);
		    								fos = new FileOutputStream(folder);
		    								fos.write(tmpByte);
		    								fos.close();
		    							}
		    						}
		    						// The existing local folder is removed before extraction, so
		    						// stale files do not mix with restored ones.
		    						FileUtils.deleteRecursive(DioNotePlusApp.dataPath + "/" + title);
		    						break;
		    					}
		    				}
		    			}
		    			// No "<title>.zip" attachment: skipped silently.
		    			if(strName == null) {
		    				continue;
		    			}
		    			
		    			String failMessage = String.format(mContext.getString(R.string.sync_notebook_backup_fail), title);
		    			callback.updateProgress();
		    			File zipFile = new File(DioNotePlusApp.dataPath + "/" + strName);
		    			if(zipFile.exists()) {
		    				File folder = new File(DioNotePlusApp.dataPath + "/" + title);
		    				
		    				try {
		    					ZipUtils.unzip(zipFile, folder);
		    				} catch (Exception e1) {
		    					e1.printStackTrace();
		    					zipFile.delete();
		    					callback.occurSyncError(failMessage);
		    					continue;
		    				}
		    				
		    				zipFile.delete();
		    				boolean isDefaultNotebook = false;
		    				// If a record already exists, it notes whether it is the default
		    				// notebook and deletes it with its memos. Otherwise the default flag
		    				// comes from matching the default-notebook title string, so the
		    				// default ID can be re-pointed to the new record.
		    				int noteId = mNotebookDataManager.getNotebookIdByTitle(title);
		    				if(mNotebookDataManager.existsNotebook(noteId)) {
		    					if(Utils.getDefaultNotebookID(mContext) == noteId) {
		    						isDefaultNotebook = true;
		    					}
		    					mMemoDataManager.deleteMemosOfNotebook(noteId, true);
		    					mNotebookDataManager.deleteNotebook(noteId, true);
		    				} else {
		    					if(title.equals(mContext.getString(R.string.default_notebook_title))) {
		    						isDefaultNotebook = true;
		    					}
		    				}
		    				
		    				String xmlPath = DioNotePlusApp.dataPath + "/" + title + "/" + "notebook.xml";
		    				int coverImageType = 0;
		    				try {
		    					// Cover type is the order read from notebook.xml; it stays 0 if
		    					// reading or parsing fails.
		    					coverImageType = NotebookXml.loadNotebook(xmlPath).order;
		    				} catch (IOException e1) {
		    					e1.printStackTrace();
		    				} catch (XmlPullParserException e1) {
		    					e1.printStackTrace();
		    				}
		    				// The note's creation time is used for the notebook and all its memos;
		    				// each memo's second time is one millisecond later.
		    				final long createTime = note.getCreated();
		    				int newNotebookID = mNotebookDataManager.insertNotebook(mNotebookDataManager.nextOrderIdx(), createTime, createTime, title, coverImageType);
		    				
		    				if(newNotebookID > 0) {
		    					if(isDefaultNotebook) {
		    						Utils.setPreferencesDefaultNotebookID(mContext, newNotebookID);
		    					}
		    					String szMemosPath = DioNotePlusApp.dataPath + "/" + title + "/" + "memos";
		    					File memosDir = new File(szMemosPath);
		    					if(!memosDir.exists() || !memosDir.isDirectory()) {
		    						callback.occurSyncError(failMessage);
		    						continue;
		    					}
		    					// Keeps names with a dot after the first character, so names
		    					// without an extension and names starting with a dot are excluded.
		    					File memoFiles[] = memosDir.listFiles(new FilenameFilter() {
		    						public boolean accept(File dir, String name) {
		    							return name.lastIndexOf(".") > 0;
		    						}
		    					});
		    					
		    					for (File memoFile : memoFiles) {
		    						// The title is everything before the last dot; "Idea.2.txt"
		    						// gives "Idea.2".
		    						String memoTitle = memoFile.getName().substring(0, memoFile.getName().lastIndexOf("."));
		    						int memoType = MemoType.INK_TEXT_MEMO.ordinal();
		    						String szDrawingsPath = DioNotePlusApp.dataPath + "/" + title + "/" + "drawings";
		    						File f = new File(szDrawingsPath + "/" + memoTitle);
		    						boolean exists = f.exists();
		    						
		    						// A drawings/<memoTitle> directory marks a sketch memo;
		    						// without both fixedStroke.png and sprites.raw, that memo gets
		    						// no record at all.
		    						if(exists && f.isDirectory()) {
		    							File fixedStrokeFile = new File(f, "fixedStroke.png");
		    							File spritesFile = new File(f, "sprites.raw");
		    							
		    							if(!fixedStrokeFile.exists() || !spritesFile.exists()) {
		    								continue;
		    							}
		    							
		    							memoType = MemoType.SKETCH_MEMO.ordinal();
		    						}
		    						mMemoDataManager.insertMemo(newNotebookID, memoTitle, createTime, createTime + 1, memoType, 
		    								memoType == MemoType.SKETCH_MEMO.ordinal() ? 1 : -1);
		    						if(memoType == MemoType.INK_TEXT_MEMO.ordinal()) {
		    							// Thumbnail check only for ink text memos, sized to the
		    							// display width and edit height.
		    							Utils.prevNThumbFileExistCheck(mContext, memoFile, Utils.getDisplayWidth(mContext), Utils.tempGetEditHeight(mContext));
		    						}
		    					}
		    					InkSearchUtils.syncNotebookMemos(mMemoDataManager, title);
		    				}
		    				// Second tick, reached only when the zip file existed.
		    				callback.updateProgress();
		    			} else {
		    				callback.occurSyncError(failMessage);
		    			}
	        		}
	        	}
	        }
			if(mOutofSizeList.size() >0)
				callback.sendSizeOverNameList(mOutofSizeList);
        } catch (EDAMUserException e) {
			// Closes the stream if it was opened, then ends the restore with false; the size list
			// is not sent on this path.
			if(fos != null) {
				try {
					fos.close();
                } catch (IOException e1) {
                	e1.printStackTrace();
                }
			}
	        e.printStackTrace();
	        return false;
        } catch (EDAMSystemException e) {
			if(fos != null) {
				try {
					fos.close();
                } catch (IOException e1) {
                	e1.printStackTrace();
                }
			}
        	e.printStackTrace();
        	return false;
        } catch (TException e) {
			if(fos != null) {
				try {
					fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
	        e.printStackTrace();
	        return false;
        } catch (EDAMNotFoundException e) {
			if(fos != null) {
				try {
					fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
	        e.printStackTrace();
	        return false;
        } catch (FileNotFoundException e) {
			if(fos != null) {
				try {
					fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
	        e.printStackTrace();
	        return false;
        } catch (IOException e) {
			if(fos != null) {
				try {
					fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
	        e.printStackTrace();
	        return false;
        }
		
		// True even when individual notebooks were skipped or reported errors.
		return true;
	}

	@Override
	public void setIsOverwrite(boolean isOverwrite, boolean isRemoveQuestion) {
		mIsOverwrite = isOverwrite;
		mIsRemoveQuestion = isRemoveQuestion;
	}

	@Override
	public int getRestoreNotebookCnt() {
		int retValue = 0;
		try {
	        final Iterator i = mNoteStore.getService().listNotebooks(mAuthToken).iterator();
	        try {
	        	// Pauses 200 ms after the listing; an interrupt is logged and counting continues.
	        	Thread.sleep(200);
	        } catch (InterruptedException e) {
	        	e.printStackTrace();
	        }
	        
	        while(i.hasNext()) {
	        	final Notebook notebook = (Notebook)i.next();
	        	
	        	final String creator = notebook.getStack();
	        	if(creator != null && creator.equals("DioNote")) {
	        		final String newGuid = notebook.getGuid();
	        		final NoteFilter filter = new NoteFilter();
	    	        filter.setNotebookGuid(newGuid);
	
	    	        final Iterator j = mNoteStore.getService().findNotes(mAuthToken, filter, 0, 1000).getNotes().iterator();
	    	        while(j.hasNext()) {
	    	        	final Note iNote = (Note)j.next();
	    	        	final String notebookTitle = notebook.getName();
	    		        if(iNote.getTitle().equals(notebookTitle)) {
	        				boolean isRestore = false;
	    					final Iterator k = iNote.getResources().iterator();
	    					while(k.hasNext()) {
    	        					Resource resource = (Resource)k.next();
    	    						final ResourceAttributes tmp = resource.getAttributes();
    	    						if(tmp != null) {
    	    							final String strName = tmp.getFileName();
    	    							if(strName != null && strName.equals(notebookTitle + ".zip")) {
		        							isRestore = true;
		        							retValue+=2;
		        							break;
    	        						}
	    							}
	    						}
	    					if(isRestore) {
	    						break;
	    					}
    	    	        }
    	    		}
    	        }
	        }
	    	} catch (EDAMUserException e) {
	    		e.printStackTrace();
			} catch (EDAMSystemException e) {
				e.printStackTrace();
			} catch (TException e) {
				e.printStackTrace();
			} catch (EDAMNotFoundException e) {
				e.printStackTrace();
			}
        return retValue;
	}

	@Override
    public boolean isAvailableRestore() {
		try {
			Iterator i = mNoteStore.getService().listNotebooks(mAuthToken).iterator();
		    while(i.hasNext()) {
		    	final Notebook notebook = (Notebook)i.next();
		    	final String creator = notebook.getStack();
		    	if(creator != null && creator.equals("DioNote")) {
		    		if(notebook != null) {
		    			return true;
		    		}
		    	}
			}
		} catch (EDAMUserException e) {
			e.printStackTrace();
		} catch (EDAMSystemException e) {
			e.printStackTrace();
		} catch (TException e) {
			e.printStackTrace();
		}
	    return false;
    }

	@Override
	public ArrayList getRestoreNotebookList() {
		ArrayList retValue = new ArrayList();
		try {
	        Iterator i = mNoteStore.getService().listNotebooks(mAuthToken).iterator();
	        while(i.hasNext()) {
	        	final Notebook notebook = (Notebook)i.next();
	        	final String creator = notebook.getStack();
	        	if(creator != null && creator.equals("DioNote")) {
	        		final String newGuid = notebook.getGuid();
	        		final NoteFilter filter = new NoteFilter();
	    	        filter.setNotebookGuid(newGuid);
	    	        final Iterator j = mNoteStore.getService().findNotes(mAuthToken, filter, 0, 1000).getNotes().iterator();
	    	        while(j.hasNext()) {
	    	        	final Note iNote = (Note)j.next();
	    		        if(iNote.getTitle().equals(notebook.getName())) {
	    		        	final String notebookTitle = notebook.getName();
	        				boolean isRestore = false;
	        				final List resourceList = iNote.getResources();
	        				final Iterator k = resourceList.iterator();
    						while(k.hasNext()) {
    							Resource resource = (Resource)k.next();
        						final ResourceAttributes tmp = resource.getAttributes();
        						if(tmp != null) {
        							final String strName = tmp.getFileName();
        							if(strName != null && strName.equals(notebookTitle + ".zip")) {
	        							isRestore = true;
	        							retValue.add(notebookTitle);
	        							break;
        							}
        						}
        					}
        					if(isRestore) {
        						break;
        					}
    	    	        }
    	    		}
    	        }
	        }
	    	} catch (EDAMUserException e) {
	    		e.printStackTrace();
			} catch (EDAMSystemException e) {
				e.printStackTrace();
			} catch (TException e) {
				e.printStackTrace();
			} catch (EDAMNotFoundException e) {
				e.printStackTrace();
			}
        return retValue;
	}


	/**
	 * Resolves dataPath and both candidate paths canonically, and requires each to start with the
	 * base plus a separator. With base /data/app, "Work" gives /data/app/Work and passes, while
	 * "../other" gives /data/other and fails; an IOException gives false.
	 */
	private boolean isInsideDataPath(String name) {
		try {
			File base = new File(DioNotePlusApp.dataPath).getCanonicalFile();
			String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
			String folder = new File(base, name).getCanonicalPath();
			String zip = new File(base, name + ".zip").getCanonicalPath();
			return folder.startsWith(basePath) && zip.startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True for a non-null string of at most 80 characters; null gives false.
	 */
	private boolean checkStringSize(String str) {
		if(str != null && str.length() <= 80) {
			return true;
		} else {
			return false;
		}
	}
	
}
