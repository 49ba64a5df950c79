/*
 * Synchronizes the device's notebooks and memos with an Evernote account through the session's
 * note-store client. startSync drives a run: it lists the account's notebooks, loads device
 * notebook rows with their per-account sync records, and fetches the account's notes once into
 * mAllNoteList, 50 per page. It then reconciles web notebooks, device notebooks linked before but
 * now gone from the web, and never-linked device notebooks, in that order, with
 * allMemoInNotebookSyncProcess applying the same timestamp rule to the memos of each notebook.
 * Title lists, conflict lists and error flags are shared across a run, and a transport error sets
 * mIsPoolTimeoutException, which makes callers rebuild the session and abort.
 */
package com.cylazo.dionote.util.sync.memo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.util.Utils;
import com.cylazo.dionote.util.sync.SyncInfo;
import com.cylazo.dionote.util.sync.SyncType;
import com.cylazo.dionote.util.sync.memo.MemoSyncManager.MemoSyncCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.AuthenticationResult;
import unnamed.CanvasCodec;
import unnamed.CharStyle;
import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.EDAMErrorCode;
import unnamed.EDAMNotFoundException;
import unnamed.EDAMSystemException;
import unnamed.EDAMUserException;
import unnamed.EditState;
import unnamed.NoteConverter.NoteElements;
import unnamed.EvernoteService;
import unnamed.EvernoteSession;
import unnamed.EvernoteUtil;
import unnamed.FileData;
import unnamed.FileUtils;
import unnamed.InkSearchUtils;
import unnamed.InvalidAuthenticationException;
import unnamed.MemoContent;
import unnamed.MemoInfo;
import unnamed.MemoRecordStore;
import unnamed.MemoType;
import unnamed.Note;
import unnamed.NoteAttributes;
import unnamed.NoteConverter;
import unnamed.NoteFilter;
import unnamed.NoteHtmlExporter;
import unnamed.NoteList;
import unnamed.NoteStoreClient;
import unnamed.Notebook;
import unnamed.NotebookInfo;
import unnamed.NotebookManager;
import unnamed.NotebookRecordContract;
import unnamed.NotebookSyncEntry;
import unnamed.NotebookXml;
import unnamed.Resource;
import unnamed.ResourceAttributes;
import unnamed.TException;
import unnamed.TTransportException;
import unnamed.UserStoreClient;
import unnamed.ZipUtils;

/**
 * Implements the sync-target contract for one account; the fields below hold per-run state that
 * startSync resets at its start and the private helpers read and write while a run is in progress.
 */
public class MemoSyncEvernote implements IMemoSyncTarget {

	private static final String		EVERNOTE_HOST			= "www.evernote.com";
	private static final EvernoteService EVERNOTE_SERVICE	= EvernoteService.PRODUCTION;
	private static final String		USERSTORE_URL			= "https://www.evernote.com/edam/user";

	private static final String		NOTESTORE_URL_BASE		= "https://" + EVERNOTE_HOST + "/edam/note/";

	private static final String		CONSUMER_KEY			= "YOUR_CONSUMER_KEY";
	private static final String		CONSUMER_SECRET			= "YOUR_CONSUMER_SECRET";

	private static final String		USER_AGENT				= "ExampleCo/DioNote (Android) 1.25";
	private static final String		CLIENT_NAME				= "ExampleCo/DioNote";
	private static final String		COMPANY_NAME			= "ExampleCo";

	/**
	 * Shared session obtained in the constructor; setEvernoteSession reads its token and
	 * authentication result to build the store clients.
	 */
	protected EvernoteSession		mEvernoteSession;

	/**
	 * Web notebooks in the sync stack, keyed by full notebook name with prefix, rebuilt by
	 * initWebNotebookDataStructure each run. initDevNotebookDataStructure looks device titles up
	 * here, so it has to run afterwards.
	 */
	private HashMap<String, Notebook>	mWebNotebookMap;
	/**
	 * Every notebook name in the account, sync stack or not. Create, rename and delete steps add
	 * and remove names here so that later conflict checks in the same run see those changes.
	 */
	private ArrayList<String>		mCurrentWebNotebookTitleList;

	/**
	 * Device notebooks with a sync record for the current account, keyed by web notebook guid. The
	 * first pass of startSync removes each entry it matches, so what remains afterwards are device
	 * notebooks whose web notebook is gone.
	 */
	private HashMap<String, NotebookSyncEntry>	mSyncedDevNotebookInfoMap;
	/**
	 * Device notebooks with no usable sync record for the current account; the last pass of
	 * startSync uploads each one not flagged deleted as a new web notebook.
	 */
	private ArrayList<NotebookSyncEntry>		mNonSyncedDevNotebookInfoList;

	/**
	 * Titles skipped because the name is already taken on the device or on the web; contains
	 * checks keep entries unique, and the list goes to the callback once at the end of startSync.
	 */
	private ArrayList<String>		mConflictNotebookList			= new ArrayList<String>();
	/**
	 * Full web notebook names longer than 80 characters, skipped by the download paths and
	 * reported at the end of the run.
	 */
	private ArrayList<String>		mNotebookSizeOverList			= new ArrayList<String>();
	/**
	 * Sanitized titles that setChangeTitle produced and that were written back to web notebooks,
	 * reported at the end of the run.
	 */
	private ArrayList<String>		mChangeTitleList				= new ArrayList<String>();

	private DioNoteRecordStore		mNotebookDataManager;
	private MemoRecordStore			mMemoDataManager;
	/**
	 * Used only by deleteNotebookInDev to remove a device notebook once its sync entry has been
	 * stripped.
	 */
	private NotebookManager			mNotebookCollectionMng;
	/**
	 * Exports a memo to ENML for upload; its inkCount after an export tells uploadMemo whether the
	 * memo has ink, in which case the memo file is attached as well.
	 */
	private NoteHtmlExporter		mHtmlConvertManager;

	private String					mSyncTargetName;

	/**
	 * Set through setIsCancelSync. startSync reads it only between notebooks, so a notebook
	 * already in progress is finished before finishSync(2307) is called and false is returned.
	 */
	private boolean					mIsCancelSync					= false;

	/**
	 * Kinds of downloaded note, chosen from the note's resources: a .diocanvas zip, a note with no
	 * resources that is converted from its ENML text, or the default ink memo. These are local
	 * codes compared with nDataType, not MemoType ordinals.
	 */
	private static final int		CANVAS_MEMO						= 1;
	private static final int		TEXTMEMO_EVERNOTE				= 2;
	private static final int		INK_MEMO						= 0;

	/**
	 * Created together with mNoteStore in setEvernoteSession; isInitializeApi treats its presence
	 * as the API being ready.
	 */
	UserStoreClient					mUserStore;

	/**
	 * Null until setEvernoteSession succeeds and again after logout; startSync returns false
	 * without doing anything while it or mAuthToken is null.
	 */
	private NoteStoreClient			mNoteStore;
	String							mAuthToken;
	/**
	 * Account name written into every sync record as username/guid/time, and used to pick the
	 * current account's entry out of multi-account records separated by newlines.
	 */
	String							mUsername;
	/**
	 * Static, so the constructor of each new instance replaces it; it holds the login state for
	 * this sync target.
	 */
	static SharedPreferences		mPref;
	private Context					mContext;

	AuthenticationResult			mAuthResult						= null;

	private static final String		APP_NAME						= "Selvy Note";
	/**
	 * Header of every uploaded note body; uploadFile appends optional converted text and one
	 * en-media tag per attached file, then NOTE_SUFFIX closes the en-note element.
	 */
	private static final String		NOTE_PREFIX						= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
																	+ "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
																	+ "<en-note>";

	private static final String		NOTE_SUFFIX						= "</en-note>";

	/**
	 * The account's notes fetched once per run by startSync; notebook and memo helpers filter it
	 * by notebook guid instead of querying the server for each notebook, so it reflects the
	 * account as it was when the run started.
	 */
	private List<Note>				mAllNoteList					= new ArrayList<Note>();

	/**
	 * Prepended to a device title to form the web notebook name; getExceptPrefixTitle strips it
	 * again, ignoring letter case.
	 */
	private static final String		WEB_NOTEBOOK_PREFIX				= "[DioNote]_";
	/**
	 * Prepended to a web notebook's name when deleteNotebookInWeb retires it instead of removing
	 * it.
	 */
	private static final String		DELETED_NOTEBOOK_PREFIX			= "Deleted_";

	/**
	 * Set by any helper that catches a transport-level TException. After a failed step, callers
	 * read it to choose between reporting and going on, or rebuilding the clients and aborting the
	 * run; startSync clears it at the start.
	 */
	boolean							mIsPoolTimeoutException			= false;

	/**
	 * Suffix of the preview image inside an unzipped canvas folder; both download paths move that
	 * file into the notebook's images folder.
	 */
	private static final String		PREVIEW_ENDSWITH				= "_Preview.png";

	private static final int		GET_USER_NAME					= 0;

	private static final String		TAG_SYNC						= "SYNC";

	private static final String		THRITF_MESSAGE_CACHE_FILE	= "thritf_message.cache";

	/**
	 * Obtains the shared session and record stores without any network work, so login or
	 * checkToken has to build the clients through setEvernoteSession before startSync can do
	 * anything.
	 */
	public MemoSyncEvernote(Context context)
	{
		mContext = context;

		mSyncTargetName = SyncType.Evernote.toString();

		// The file name combines the sync target name with a fixed suffix, so login state is kept
		// per sync target.
		mPref = mContext.getSharedPreferences(mSyncTargetName + "MEMO_SYNC_PREFERENCE",
				Context.MODE_PRIVATE);

		// getInstance returns the shared session configured for the production service with this
		// app's consumer credentials.
		mEvernoteSession = EvernoteSession.getInstance(context, CONSUMER_KEY, CONSUMER_SECRET, EVERNOTE_SERVICE);
		mNotebookCollectionMng = new NotebookManager(context);
		// The record stores are shared instances, and NoteHtmlExporter below is given the same
		// ones, so exports read the rows this class updates.
		mNotebookDataManager = DioNoteRecordStoreHolder.getInstance(context);
		mMemoDataManager = MemoRecordStore.getInstance(context);

		mHtmlConvertManager = new NoteHtmlExporter(context, mNotebookDataManager, mMemoDataManager);
	}

	/**
	 * Starts authentication, then tries to build clients from the session's state. On success the
	 * login runnable is started on a new thread and the password, token and logged-in flag are
	 * stored; on failure the logged-in flag is cleared. Returns true only when the clients were
	 * built.
	 */
	@Override
	public boolean login(String username, String password) {
		boolean result = false;

		mEvernoteSession.authenticate(mContext);

		final SharedPreferences.Editor edit = mPref.edit();	

		// setEvernoteSession succeeds only when the session reports an authentication result at
		// this point; MEMO_SYNC_SETTING is written true in both branches.
		if (!setEvernoteSession()) 
		{
			edit.putBoolean("MEMO_SYNC_LOGINED", false);
			edit.putBoolean("MEMO_SYNC_SETTING", true);
			edit.commit();
		}
		else 
		{ 
			// The runnable receives this instance and the same editor, and it is started before
			// the editor below is committed.
			Thread th = new Thread(new MemoSyncEvernoteLoginRunnable(this, null, edit));

			th.start();											

			// Stores the password and the current token and marks the target as logged in, all in
			// one commit.
			edit.putString("MEMO_SYNC_PREF_PW", password);
			edit.putBoolean("MEMO_SYNC_LOGINED", true);
			edit.putString("MEMO_SYNC_PREF_AUTH", mAuthToken);
			edit.putBoolean("MEMO_SYNC_SETTING", true);

			edit.commit();

			result = true;
		}						

		return result;
	}

	/**
	 * Validates a stored login in the three cases named by the inline comments. Only the last case
	 * starts the check-token runnable on a new thread and returns true; the other two clear the
	 * logged-in flag.
	 */
	@Override
	public boolean checkToken(MemoSyncCallback syncCallback) {
		boolean result = false;

		final SharedPreferences.Editor edit = mPref.edit();

		if (mEvernoteSession.isLoggedIn() == false) // 토큰이 존재하지 않으면
		{
			edit.putBoolean("MEMO_SYNC_LOGINED", false);
			edit.putBoolean("MEMO_SYNC_SETTING", true);
			edit.commit();
		} 
		else if (setEvernoteSession() == false) // 토큰은 존재하지만 인증 에러.
		{
			edit.putBoolean("MEMO_SYNC_LOGINED", false);
			edit.putBoolean("MEMO_SYNC_SETTING", true);
			edit.commit();
		} 
		else // 토큰이 존재하며 인증 성공.
		{						

			// initializeApi runs only while mUserStore is null, so once setEvernoteSession has
			// created a user store this call is skipped.
			if (isInitializeApi() == false) { initializeApi(); }

			Thread th = new Thread(new MemoSyncEvernoteCheckTokenRunnable(this, edit));

			th.start();

			edit.putBoolean("MEMO_SYNC_LOGINED", true);
			edit.putString("MEMO_SYNC_PREF_AUTH", mAuthToken);
			edit.putBoolean("MEMO_SYNC_SETTING", true);
			edit.commit();

			result = true;
		}		

		return result;
	}

	/**
	 * Clears the token and note store first, so startSync refuses to run even when the session's
	 * logout throws; that exception is only printed, and the method returns true in every case.
	 */
	@Override
	public boolean logout() 
	{
		mAuthToken = null;
		mNoteStore = null;

		try {
			mEvernoteSession.logOut(mContext);
		} catch (InvalidAuthenticationException e) {
			e.printStackTrace();
		}

		SharedPreferences.Editor edit = mPref.edit();
		edit.putBoolean("MEMO_SYNC_LOGINED", false);
		edit.putString("MEMO_SYNC_PREF_PW", "");
		edit.putBoolean("MEMO_SYNC_SETTING", true);
		edit.commit();

		return true;
	}


	Handler			mMessageHandler	= new MemoSyncEvernoteMessageHandler(this);

	/**
	 * Runs one full sync and returns true only when all three passes finish; every early exit
	 * returns false. Order matters: the web notebook map must exist before the device structures
	 * are built, and all notes must be loaded before any notebook is processed. Progress is
	 * planned as one tick per web notebook, per linked device notebook and per unlinked device
	 * notebook, plus two for the note listing.
	 */
	@Override
	public boolean startSync(MemoSyncCallback syncCallback) 
	{
		boolean result = false;

		// Free storage is checked first, since downloads, scratch memo files and zip files are
		// written locally during the run.
		if (FileUtils.hasEnoughStorage(3L) == false)
		{
			syncCallback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
			return result;
		}

		// Without clients nothing can be queried, so the run ends here without reporting to the
		// callback.
		if (mNoteStore == null || mAuthToken == null) 
		{
			return result;
		}				

		// Per-run flags and result lists are reset so that errors and conflicts of an earlier run
		// are not reported again.
		mIsErrorSync = false;

		mIsPoolTimeoutException = false;

		mConflictNotebookList.clear();
		mNotebookSizeOverList.clear();
		mChangeTitleList.clear();

		// The last-sync time goes to the MEMO_SYNC_PREFERENCE file, not to mPref, and it is
		// written before any network work, so it is recorded even when the run fails later.
		SharedPreferences preference = mContext
				.getSharedPreferences("MEMO_SYNC_PREFERENCE", Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = preference.edit();
		edit.putLong("MEMO_SYNC_LAST_TIME", getCurrentTime());
		edit.commit();

		// Sketch memos are zipped into this sync folder before upload, so it is created when
		// missing.
		File fileSyncDir = new File(DioNotePlusApp.d + "/sync");

		if (fileSyncDir.exists() == false) 
		{
			fileSyncDir.mkdirs();
		}

		// Listing notebooks failed; after a transport error the clients are rebuilt so the next
		// run starts with new connections.
		if (!initWebNotebookDataStructure()) 
		{
			if (mIsPoolTimeoutException) 
			{
				setEvernoteSession();
			}
			return result;
		} 

		// The counts are taken before any pass changes the structures; the padding loops after
		// each pass compare against these values.
		int nWebNotebookCnt = mWebNotebookMap.size();

		// Must follow initWebNotebookDataStructure, because unlinked device notebooks are matched
		// against mWebNotebookMap by prefixed title.
		initDevNotebookDataStructure();

		int nDevSyncCnt = mSyncedDevNotebookInfoMap.size();
		int nDevNonSyncCnt = mNonSyncedDevNotebookInfoList.size();

		Log.i(TAG_SYNC, "Web Notebook Size : " + nWebNotebookCnt + 
				", Dev Sync Size : " + nDevSyncCnt + 
				", Dev NonSync Size : " + nDevNonSyncCnt);

		if (mIsCancelSync)
		{
			syncCallback.finishSync(2307);
			return result;
		}

		// Two extra ticks cover the note listing: one right after this call and one once all notes
		// are loaded.
		syncCallback.setSyncFileCnt(nWebNotebookCnt + nDevSyncCnt + nDevNonSyncCnt + 2);
		syncCallback.updateProgress();

		NoteFilter noteFilter = new NoteFilter();

		try {
			// An empty filter returns notes from every notebook. The first page holds up to 50
			// notes, and each further page starts at the running count of notes received. Example:
			// 120 total notes gives nCount 2, so after the first page the loop fetches at offsets
			// 50 and 100.
			NoteList noteList = mNoteStore.getService().findNotes(mAuthToken, noteFilter, 0, 50);
			// A null page ends the run with false and no message to the callback.
			if (noteList == null) { return false; }

			mAllNoteList.clear();
			mAllNoteList.addAll(noteList.getNotes());

			int startIndex = noteList.getNotesSize();
			int nCount = noteList.getTotalNotes() / 50;		

			for (int i=0; i<nCount; i++)
			{
				NoteList noteList2 = mNoteStore.getService().findNotes(mAuthToken, noteFilter, startIndex, 50);
				if (noteList2 == null) 
				{
					return false;
				}
				mAllNoteList.addAll(noteList2.getNotes());
				startIndex += noteList2.getNotesSize();
			}
			
		} catch (EDAMUserException e) {
			e.printStackTrace();
			return result;
		} catch (EDAMSystemException e) {
			e.printStackTrace();
			return result;
		} catch (EDAMNotFoundException e) {
			e.printStackTrace();
			return result;
		} catch (TException e) {
			// A transport error rebuilds the clients before giving up, as the other abort points
			// in this method do.
			setEvernoteSession();
			e.printStackTrace();
			return result;
		}

		syncCallback.updateProgress();

		if (mIsCancelSync)
		{
			syncCallback.finishSync(2307);
			return result;
		}


		// First pass: each web notebook in the map is either matched by guid to a linked device
		// notebook and reconciled, or downloaded as a new device notebook.
		Iterator<Map.Entry<String, Notebook>> webIter = mWebNotebookMap.entrySet().iterator();

		Notebook webNotebookInfo = null;

		int webIndex = 0;

		while (webIter.hasNext()) 
		{
			webNotebookInfo = webIter.next().getValue();

			syncCallback.updateProgress();

			webIndex++;

			if (mIsCancelSync)
			{
				syncCallback.finishSync(2307);
				return result;
			}

			String strNotebookGuid = webNotebookInfo.getGuid();

			// The device notebook whose sync record for this account names this web guid; when
			// there is none, the notebook exists only on the web.
			if (mSyncedDevNotebookInfoMap.containsKey(strNotebookGuid))
			{
				NotebookSyncEntry devNotebookInfo = mSyncedDevNotebookInfoMap.get(strNotebookGuid);

				int nNotebookId = devNotebookInfo.id;

				// Removing the match here leaves only orphaned device notebooks for the second
				// pass, which is why that pass needs its padding loop.
				mSyncedDevNotebookInfoMap.remove(strNotebookGuid);

				String strWebTitle = webNotebookInfo.getName();
				String strDevTitle = devNotebookInfo.title;
				long lastSyncTime = devNotebookInfo.syncTime;
				long devModifiedTime = devNotebookInfo.devModifiedTime;
				long webModifiedTime = webNotebookInfo.getServiceUpdated();

				// Not deleted on the device. Unedited since the last sync: download when the web
				// is newer, otherwise compare memo by memo. Edited: the newer side wins at
				// notebook level. Example: sync 1000, device 1500, web 1200 counts as edited, and
				// 1200 is not above 1500, so the notebook is uploaded.
				if (devNotebookInfo.isDeleted == false)
				{
					if (lastSyncTime >= devModifiedTime)
					{
						// update 사용자가 수정하지 않았습니다.
						if (webModifiedTime > lastSyncTime)
						{
							// web 에서 변경된 경우 다이오넷으로 update
							if (!downloadNotebookForUpdate(syncCallback,
									nNotebookId,
									webNotebookInfo,
									strWebTitle,
									strDevTitle))
							{
								// Each failure marks the run as failed. A transport failure
								// rebuilds the clients, reports the collected errors and ends the
								// run; any other failure reports a generic error and moves on to
								// the next notebook.
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									setEvernoteSession();
									syncCallback.sendSyncErrorList();
									return result;
								}
								else
								{
									String strError = mContext.getString(R.string.error_sync);
									syncCallback.occurSyncError(strError);
								}
							}
						}
						else
						{
							// update 상황 - 모든 메모를 각각 비교
							boolean bIsUploadCase = false;

							// false for both flags means uploads attach no memo index and
							// downloads store index -1. allMemoInNotebookSyncProcess returns false
							// only after a transport failure, so a false result here always leads
							// to the abort below.
							if (!allMemoInNotebookSyncProcess(syncCallback,
									webNotebookInfo.getGuid(),
									nNotebookId,
									strDevTitle,
									bIsUploadCase,
									bIsUploadCase))
							{
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									setEvernoteSession();
									syncCallback.sendSyncErrorList();
									return result;
								}
							}
						}
					}
					else	// 수정했음
					{
						if (webModifiedTime > devModifiedTime)
						{
							if (!downloadNotebookForUpdate(syncCallback,
									nNotebookId,
									webNotebookInfo,
									strWebTitle,
									strDevTitle))
							{
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									setEvernoteSession();
									syncCallback.sendSyncErrorList();
									return result;
								}
								else
								{
									String strError = mContext.getString(R.string.error_sync);
									syncCallback.occurSyncError(strError);
								}
							}
						}
						else
						{
							if (!uploadNotebookForUpdate(syncCallback,
									nNotebookId,
									webNotebookInfo,
									strWebTitle,
									strDevTitle))
							{
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									setEvernoteSession();
									syncCallback.sendSyncErrorList();
									return result;
								}
								else
								{
									String strError = mContext.getString(R.string.error_sync);
									syncCallback.occurSyncError(strError);
								}
							}
						}
					}
				}
				else 	// 다이오넷 삭제
				{
					// Deleted on the device. When the deletion is newer than the last sync, a web
					// notebook updated after it is downloaded into the same row; otherwise memos
					// are synced first, and the notebook is then restored if memos remain or
					// deleted on both sides. A deletion not newer than the last sync is left as it
					// is.
					if (lastSyncTime < devModifiedTime)
					{
						if (webModifiedTime > devModifiedTime)
						{
							if (!downloadNotebook(syncCallback,
									false,
									nNotebookId,
									webNotebookInfo))
							{
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									setEvernoteSession();
									syncCallback.sendSyncErrorList();
									return result;
								}
								else
								{
									String strError = mContext.getString(R.string.error_sync);
									syncCallback.occurSyncError(strError);
								}
							}
						}
						else
						{
							// From here on the device title is the web name without the prefix.
							String strichNotebookChangeTitle = getExceptPrefixTitle(strWebTitle);

							// A device notebook already using that title blocks the restore, so
							// the title is recorded as a conflict and this notebook is skipped.
							if (mNotebookDataManager.existsCoverTitle(strichNotebookChangeTitle))
							{
								if (!mConflictNotebookList.contains(strichNotebookChangeTitle))
								{
									mConflictNotebookList.add(strichNotebookChangeTitle);
								}
								// Progress for this notebook was already ticked at the top of the
								// loop, so skipping it keeps the count right.
								continue;
							}
							else
							{
								boolean bIsUploadCase = false;

								if (!allMemoInNotebookSyncProcess(syncCallback,
										webNotebookInfo.getGuid(),
										nNotebookId,
										strichNotebookChangeTitle,
										bIsUploadCase,
										bIsUploadCase))
								{
									Log.i(TAG_SYNC, "Notebook Delete Case Fail Get Web Note List");

									mIsErrorSync = true;
									if (mIsPoolTimeoutException)
									{
										setEvernoteSession();
										syncCallback.sendSyncErrorList();	
										return result;
									}

									continue;
								}

								// After the memo pass, a positive count means memos remain in this
								// notebook, so it is restored from the web data note instead of
								// being deleted.
								int nMemoCount = mNotebookDataManager.countMemosInNotebook(nNotebookId, true);

								if (nMemoCount > 0)
								{
									restoreDeletedNotebookInDev(nNotebookId, 
											strichNotebookChangeTitle,
											webNotebookInfo);

									if (mIsPoolTimeoutException)
									{
										setEvernoteSession();
										syncCallback.sendSyncErrorList();	
										return result;
									}
									continue;
								}
								else
								{
									// The web notebook is emptied and retired first, and the
									// device row is removed only when that succeeded; on failure
									// the device row stays.
									boolean bIsDeleteSuccess = deleteNotebookInWeb(webNotebookInfo);

									if (bIsDeleteSuccess)
									{
										String strLogTitle = mNotebookDataManager.getCoverTitleById(nNotebookId);

										Log.i(TAG_SYNC, strLogTitle + " Del 1");

										deleteNotebookInDev(nNotebookId);
									}
									else
									{
										mIsErrorSync = true;
										if (mIsPoolTimeoutException)
										{
											setEvernoteSession();
											syncCallback.sendSyncErrorList();	
											return result;
										}
										else
										{
											String strError = mContext.getString(R.string.error_sync);
											syncCallback.occurSyncError(strError);								
										}
									}
								}
							}
						}
					}
				}
			}
			else 
			{
				// web에만 존재하는 경우
				boolean bIsNewNotebook = true;

				// Web-only notebook: downloaded as a new device notebook, with id -1 replaced by
				// the id of the inserted row.
				if (!downloadNotebook(syncCallback,
						bIsNewNotebook,
						-1,
						webNotebookInfo))
				{
					mIsErrorSync = true;
					if (mIsPoolTimeoutException)
					{
						setEvernoteSession();
						syncCallback.sendSyncErrorList();
						return result;
					}
					else
					{
						String strError = mContext.getString(R.string.error_sync);
						syncCallback.occurSyncError(strError);
					}
				}
			}
		}


		while (webIndex < nWebNotebookCnt)
		{
			syncCallback.updateProgress();
			webIndex++;
		}		

		// Second pass: linked device notebooks whose web notebook was not listed. Unedited ones
		// are deleted on the device, edited ones are uploaded as new web notebooks, and
		// device-deleted ones are purged.
		int devSyncIndex = 0;

		Iterator<Map.Entry<String, NotebookSyncEntry>> devSyncIter = mSyncedDevNotebookInfoMap.entrySet().iterator();

		while (devSyncIter.hasNext())
		{
			syncCallback.updateProgress();
			devSyncIndex++;

			if (mIsCancelSync)
			{
				syncCallback.finishSync(2307);
				return result;
			}

			NotebookSyncEntry devNotebookInfo = devSyncIter.next().getValue();

			String strNotebookChangeTitle = devNotebookInfo.title;
			int nNotebookId = devNotebookInfo.id;

			long lastSyncTime = devNotebookInfo.syncTime;
			long devModifiedTime = devNotebookInfo.devModifiedTime;

			if (devNotebookInfo.isDeleted == false)
			{
				Log.i(TAG_SYNC, "syncTime : " + lastSyncTime + ", devModiTime : " + devModifiedTime);

				if (lastSyncTime >= devModifiedTime)
				{
					// Unedited since the last sync while its web notebook is gone means it was
					// removed on the web, so the device copy follows.
					String strDeletedTitle = mNotebookDataManager.getCoverTitleById(nNotebookId);

					Log.i(TAG_SYNC, strDeletedTitle + " Del 2");

					deleteNotebookInDev(nNotebookId);
				}
				else
				{
					Log.i(TAG_SYNC, "Upload Case 4");

					// false makes uploadNotebook run allMemoInNotebookSyncProcess with the new
					// guid instead of uploading memos one by one; no web notes match it, so linked
					// memos fall into its device-only branch.
					boolean bIsUploadCase = false;
					if (!uploadNotebook(syncCallback,
							nNotebookId,
							strNotebookChangeTitle,
							bIsUploadCase))
					{
						mIsErrorSync = true;
						if (mIsPoolTimeoutException)
						{
							setEvernoteSession();
							syncCallback.sendSyncErrorList();
							return result;
						}
						else
						{
							String strError = mContext.getString(R.string.error_sync);
							syncCallback.occurSyncError(strError);
						}
					}
				}
			}
			else
			{
				// A device-deleted notebook whose web notebook is gone is purged locally.
				String strDeletedTitle = mNotebookDataManager.getCoverTitleById(nNotebookId);
				Log.i(TAG_SYNC, strDeletedTitle + " Del 3");

				deleteNotebookInDev(nNotebookId);
			}
		}


		// Entries matched in the first pass were removed, so this pass visits fewer than
		// nDevSyncCnt and the padding adds the missing ticks. Example: 5 linked, 3 matched, so 2
		// are visited and 3 ticks are added here.
		while (devSyncIndex < nDevSyncCnt)
		{
			syncCallback.updateProgress();
			devSyncIndex++;
		}		

		// Third pass: device notebooks never linked to this account are uploaded as new web
		// notebooks, skipping those flagged deleted; the id is looked up again by title.
		int devNonSyncIndex = 0;

		for (NotebookSyncEntry devNotebookInfo : mNonSyncedDevNotebookInfoList)
		{
			if (mIsCancelSync)
			{
				syncCallback.finishSync(2307);
				return result;
			}

			if (devNotebookInfo.isDeleted == false)
			{
				String strNotebookChangeTitle = devNotebookInfo.title;

				// true makes uploadNotebook upload every memo of the notebook directly, each with
				// its index attached.
				boolean bIsUploadCase = true;
				if (!uploadNotebook(syncCallback,
						mNotebookDataManager.getNotebookIdByTitle(strNotebookChangeTitle),
						strNotebookChangeTitle,
						bIsUploadCase))
				{
					mIsErrorSync = true;
					if (mIsPoolTimeoutException)
					{
						setEvernoteSession();
						syncCallback.sendSyncErrorList();
						return result;
					}
					else
					{
						String strError = mContext.getString(R.string.error_sync);
						syncCallback.occurSyncError(strError);
					}
				}
			}

			syncCallback.updateProgress();
			devNonSyncIndex++;
		}

		while (devNonSyncIndex < nDevNonSyncCnt)
		{
			syncCallback.updateProgress();
			devNonSyncIndex++;
		}		

		// Collected results are reported once here; the abort paths above return before reaching
		// this point.
		if (mIsErrorSync) { syncCallback.sendSyncErrorList(); }
		if (mConflictNotebookList.size() > 0) { syncCallback.sendConflictList(mConflictNotebookList); }
		if (mNotebookSizeOverList.size() > 0) { syncCallback.sendSizeOverNameList(mNotebookSizeOverList); }
		if (mChangeTitleList.size() > 0) { syncCallback.sendChangeNameList(mChangeTitleList); }		

		// A transport error that did not abort the run still rebuilds the clients for the next
		// run.
		if (mIsPoolTimeoutException)
		{
			setEvernoteSession();
		}

		result = true;

		return result;
	}

	/**
	 * Copies the session's token and, when an authentication result exists, creates new note-store
	 * and user-store clients; returns true only in that case. Used after transport failures to
	 * replace broken clients; when it fails, the old clients stay in the fields.
	 */
	public boolean setEvernoteSession()
	{
		boolean result = false;

		mAuthToken = mEvernoteSession.getAuthToken();

		mAuthResult = mEvernoteSession.getAuthenticationResult();

		if (mAuthResult != null)
		{
			try {

				mNoteStore = mEvernoteSession.getClientFactory().createNoteStoreClient();
				mUserStore = mEvernoteSession.getClientFactory().createUserStoreClient();

				result = true;

			} catch (TTransportException e) {
				e.printStackTrace();
			}						
		}

		return result;
	}

	private boolean isInitializeApi()
	{
		if (mUserStore == null) { return false; }
		else { return true; }
	}


	/**
	 * Checks the client version with the user store and, if accepted, stores username, logged-in
	 * flag and token in mPref. A null store, a rejected version or a TException all give false
	 * without writing anything.
	 */
	private boolean initializeApi()
	{			
		boolean result = false;

		try 
		{

			if (mUserStore == null || mUserStore.client.checkVersion(CLIENT_NAME) == false) 
			{
				return result;
			}

			SharedPreferences.Editor edit = mPref.edit();
			edit.putString("MEMO_SYNC_PREF_ID", mUsername);
			edit.putBoolean("MEMO_SYNC_LOGINED", true);
			edit.putString("MEMO_SYNC_PREF_AUTH", mAuthToken);
			edit.commit();

			result = true;
		} 
		catch (TException ex) 
		{
			result = false;
		}

		return result;
	}

	/**
	 * Rebuilds the web notebook map and title list from one listNotebooks call. Only notebooks
	 * whose stack equals the sync stack name go into the map, but every name goes into the title
	 * list, so a device title that clashes with any notebook in the account is seen as a conflict.
	 * Returns false on any error, and on TException also sets the transport flag.
	 */
	private boolean initWebNotebookDataStructure()
	{
		boolean result = false;
		// New containers each run; after a failure they stay empty but not null.
		mWebNotebookMap = new HashMap<String, Notebook>();
		mCurrentWebNotebookTitleList = new ArrayList<String>();

		try {
			List<Notebook> notebookList = mNoteStore.getService().listNotebooks(mAuthToken);
			if (notebookList == null)
			{
				return result;
			}

			Iterator<Notebook> notebookIter = notebookList.iterator();

			while (notebookIter.hasNext()) 
			{
				Notebook webNotebookInfo = notebookIter.next();

				String strWebNotebookStack = webNotebookInfo.getStack();

				if (strWebNotebookStack != null)
				{
					if (strWebNotebookStack.equals("DioNote Sync"))
					{
						mWebNotebookMap.put(webNotebookInfo.getName(), webNotebookInfo);
					}
				}

				mCurrentWebNotebookTitleList.add(webNotebookInfo.getName());
			}

			result = true;
		} catch (EDAMUserException e) {
			e.printStackTrace();
		} catch (EDAMSystemException e) {
			e.printStackTrace();
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Splits device notebooks into linked and unlinked, using each row's multi-account sync field.
	 * A row is linked when one newline-separated entry belongs to the current user and carries a
	 * guid. An unlinked row is adopted when a sync-stack web notebook has its prefixed title and
	 * that guid is not already linked: its record is written with sync time 1, below any real
	 * modified time, so the first pass treats it as edited and lets the newer side win. Any other
	 * row joins the unlinked list.
	 */
	private void initDevNotebookDataStructure()
	{
		mSyncedDevNotebookInfoMap = new HashMap<String, NotebookSyncEntry>();
		mNonSyncedDevNotebookInfoList = new ArrayList<NotebookSyncEntry>();

		Cursor cursor = null;

		String[] proj = {"_id",
				"KEY_COVER_TITLE_STRING",
				"KEY_EVERNOTE_ID",
				"KEY_MODIFIED_TIME",
				"KEY_IS_DELETED"};

		cursor = mNotebookDataManager.queryNotebooks(proj, null, 3, false);

		if (cursor != null)
		{
			if (cursor.moveToFirst() == true)
			{
				// Web guids already linked to this user's notebooks, read once before the loop; a
				// web notebook found here is not adopted again.
				ArrayList<String> syncCategory = mNotebookDataManager.getSyncResourceIds(mUsername);

				do
				{
					int _id 			    		= cursor.getInt(0);
					String sCoverTitle				= cursor.getString(1);
					String sEvernoteId      		= cursor.getString(2);
					long modifiedTime 				= cursor.getLong(3);
					int isDeleted					= cursor.getInt(4);

					SyncInfo syncInfo = null;

					// Empty and -1 both mean no sync record; a record can hold one entry per
					// account, separated by newlines, and only the current user's entry is used.
					if (sEvernoteId != null && sEvernoteId.isEmpty() == false && !sEvernoteId.equals("-1")) 
					{
						String[] tokens = sEvernoteId.split("\n");
						for (String token : tokens) 
						{
							if (Utils.isExistUserName(token, mUsername)) 
							{
								// 같은 계정으로 등록된 동기화 정보를 찾았음.
								syncInfo = Utils.getSyncInfo(token);
								break;
							}
						}
					}

					if (syncInfo != null) 
					{
						String strNotebookGuid = syncInfo.getResId();
						long lastSyncTime = syncInfo.getSyncTime();

						NotebookSyncEntry devNotebookInfo = new NotebookSyncEntry(_id,
								sCoverTitle,
								strNotebookGuid,
								lastSyncTime,
								modifiedTime,
								isDeleted);

						// An entry for this user without a guid falls through to the same title
						// matching as a row with no entry at all.
						if (strNotebookGuid != null && !strNotebookGuid.isEmpty())
						{
							mSyncedDevNotebookInfoMap.put(strNotebookGuid, devNotebookInfo);
						}
						else
						{
							// 같은 이름의 웹 노트북이 있는데 동기화 정보가 없는 경우

							if (mWebNotebookMap.containsKey(WEB_NOTEBOOK_PREFIX + sCoverTitle))
							{
								Notebook webNotebook = mWebNotebookMap.get(WEB_NOTEBOOK_PREFIX + sCoverTitle);

								String strEvernoteGuid = webNotebook.getGuid();

								if (!syncCategory.contains(strEvernoteGuid))
								{
									// The record is written at once, so the adoption persists even
									// if the run stops later.
									mNotebookDataManager.updateSyncRecord(_id, 
											mUsername, 
											strEvernoteGuid, 
											1L);

									devNotebookInfo = new NotebookSyncEntry(_id,
											sCoverTitle,
											strEvernoteGuid,
											1L,
											modifiedTime,
											isDeleted);

									mSyncedDevNotebookInfoMap.put(strEvernoteGuid, devNotebookInfo);
								}
								else
								{
									devNotebookInfo = new NotebookSyncEntry(_id,
											sCoverTitle,
											null,
											0L,
											modifiedTime,
											isDeleted);

									mNonSyncedDevNotebookInfoList.add(devNotebookInfo);
								}
							}
							else
							{
								devNotebookInfo = new NotebookSyncEntry(_id,
										sCoverTitle,
										null,
										0L,
										modifiedTime,
										isDeleted);

								mNonSyncedDevNotebookInfoList.add(devNotebookInfo);
							}						
						}
					} 
					else // 한번도 sync가 안됐거나, 현재 로그인 계정의 sync 정보가 없는 경우.
					{
						// 같은 이름의 웹 노트북이 있는데 동기화 정보가 없는 경우

						NotebookSyncEntry devNotebookInfo = null;

						if (mWebNotebookMap.containsKey(WEB_NOTEBOOK_PREFIX + sCoverTitle))
						{
							Notebook webNotebook = mWebNotebookMap.get(WEB_NOTEBOOK_PREFIX + sCoverTitle);

							String strEvernoteGuid = webNotebook.getGuid();

							if (!syncCategory.contains(strEvernoteGuid))
							{
								mNotebookDataManager.updateSyncRecord(_id, 
										mUsername, 
										strEvernoteGuid, 
										1L);

								devNotebookInfo = new NotebookSyncEntry(_id,
										sCoverTitle,
										strEvernoteGuid,
										1L,
										modifiedTime,
										isDeleted);

								mSyncedDevNotebookInfoMap.put(strEvernoteGuid, devNotebookInfo);
							}
							else
							{
								devNotebookInfo = new NotebookSyncEntry(_id,
										sCoverTitle,
										null,
										0L,
										modifiedTime,
										isDeleted);

								mNonSyncedDevNotebookInfoList.add(devNotebookInfo);
							}
						}
						else
						{
							devNotebookInfo = new NotebookSyncEntry(_id,
									sCoverTitle,
									null,
									0L,
									modifiedTime,
									isDeleted);

							mNonSyncedDevNotebookInfoList.add(devNotebookInfo);
						}
					}
				} 
				while (cursor.moveToNext());
			}

			cursor.close();
		}
	}


	/**
	 * Pages through the notes of one notebook 50 at a time, like startSync, but asks the server
	 * instead of reading mAllNoteList. Returns null for a missing guid, a null page or any error,
	 * and sets the transport flag on TException.
	 */
	private List getWebNoteListInNotebook(String notebookGuid)
	{
		List result = null;

		if (notebookGuid == null || notebookGuid.isEmpty())
		{
			return result;
		}

		NoteFilter noteFilter = new NoteFilter();

		noteFilter.setNotebookGuid(notebookGuid);

		List notes = new ArrayList();

		try {

			NoteList noteList = mNoteStore.getService().findNotes(mAuthToken, noteFilter, 0, 50);

			if (noteList == null) { return result; }

			notes.addAll(noteList.getNotes());
			int startIndex = noteList.getNotesSize();			
			int nCount = noteList.getTotalNotes() / 50;					

			for (int i=0; i<nCount; i++)
			{
				NoteList noteList2 = mNoteStore.getService().findNotes(mAuthToken, noteFilter, startIndex, 50);

				if (noteList2 == null) 
				{
					return result;
				}

				notes.addAll(noteList2.getNotes());

				startIndex += noteList2.getNotesSize();
			}

			return notes;

		} catch (EDAMUserException e) {
			e.printStackTrace();
		} catch (EDAMSystemException e) {
			e.printStackTrace();
		} catch (EDAMNotFoundException e) {
			e.printStackTrace();
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Fills the caller's map and list with the notebook's memos: memos linked for the current user
	 * go into the map keyed by web note guid, all others into the list. Returns false only for
	 * null containers or a null cursor. Unlike notebooks, memos are never adopted by title.
	 */
	private boolean setDevMemoDataStructureInNotebook(int nNotebookId, HashMap<String, MemoInfo> devSyncMap, ArrayList<MemoInfo> devNonSyncList)
	{
		boolean result = false;

		if (devSyncMap == null || devNonSyncList == null)
		{
			return result;
		}

		String[] proj = { "_id", 
				"KEY_MEMO_TITLE", 
				"KEY_MEMO_TYPE", 
				"KEY_EVERNOTE_ID",
				"KEY_MODIFIED_TIME",
				"KEY_IS_DELETED_MEMO",
				"KEY_MEMO_INDEX"};

		String selection = "KEY_NOTEBOOK_ID='" + nNotebookId + "'";

		Cursor cursor = null; 

		cursor = mMemoDataManager.queryMemos(proj, selection, 3, false);

		if (cursor != null)
		{
			result = true;

			if (cursor.moveToFirst() == true)
			{
				do
				{
					int _id 			    	= cursor.getInt(0);
					String sMemoTitle			= cursor.getString(1);
					int nMemoType				= cursor.getInt(2);
					String strEvernoteId      	= cursor.getString(3);
					long modifiedTime 			= cursor.getLong(4);
					int isDeleted				= cursor.getInt(5);
					int nMemoIndex				= cursor.getInt(6);

					SyncInfo syncInfo = null;

					if (strEvernoteId != null && strEvernoteId.isEmpty() == false && !strEvernoteId.equals("-1")) 
					{
						String[] tokens = strEvernoteId.split("\n");
						for (String token : tokens) 
						{
							if (Utils.isExistUserName(token, mUsername)) 
							{
								// 같은 계정으로 등록된 동기화 정보를 찾았음.
								syncInfo = Utils.getSyncInfo(token);
								break;
							}
						}
					}

					if (syncInfo != null) 
					{
						String strMemoGuid = syncInfo.getResId();
						long lastSyncTimeMemo = syncInfo.getSyncTime();

						MemoInfo devNoteInfo = new MemoInfo(_id,
								sMemoTitle,
								nMemoType,
								strMemoGuid,
								lastSyncTimeMemo,
								modifiedTime,
								isDeleted,
								nMemoIndex);

						if (strMemoGuid != null && !strMemoGuid.isEmpty())
						{
							devSyncMap.put(strMemoGuid, devNoteInfo);
						} 
						else
						{
							devNonSyncList.add(devNoteInfo);
						}
					} 
					else 
					{					
						MemoInfo devNoteInfo = new MemoInfo(_id,
								sMemoTitle,
								nMemoType,
								null,
								0L,
								modifiedTime,
								isDeleted,
								nMemoIndex);

						devNonSyncList.add(devNoteInfo);
					}
				} 
				while (cursor.moveToNext());
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Returns the notebook's memos as MemoInfo, with the current user's guid and sync time when an
	 * entry exists and null and 0 otherwise; the flag goes straight to queryMemos.
	 */
	private ArrayList getAllMemoListInNotebook(int nNotebookId, boolean bIsIncludeDelete)
	{
		String[] proj = { "_id", 
				"KEY_MEMO_TITLE", 
				"KEY_MEMO_TYPE", 
				"KEY_EVERNOTE_ID",
				"KEY_MODIFIED_TIME",
				"KEY_IS_DELETED_MEMO",
				"KEY_MEMO_INDEX"};

		ArrayList result = new ArrayList();

		String selection = "KEY_NOTEBOOK_ID='" + nNotebookId + "'";

		Cursor cursor = null; 

		cursor = mMemoDataManager.queryMemos(proj, selection, 3, bIsIncludeDelete);

		if (cursor != null)
		{
			if (cursor.moveToFirst() == true)
			{
				do
				{
					int _id 			    	= cursor.getInt(0);
					String sMemoTitle			= cursor.getString(1);
					int nMemoType				= cursor.getInt(2);
					String strEvernoteId      	= cursor.getString(3);
					long modifiedTime 			= cursor.getLong(4);
					int isDeleted				= cursor.getInt(5);
					int nMemoIndex				= cursor.getInt(6);

					SyncInfo syncInfo = null;

					if (strEvernoteId != null && strEvernoteId.isEmpty() == false && !strEvernoteId.equals("-1")) 
					{
						String[] tokens = strEvernoteId.split("\n");
						for (String token : tokens) 
						{
							if (Utils.isExistUserName(token, mUsername)) 
							{
								// 같은 계정으로 등록된 동기화 정보를 찾았음.
								syncInfo = Utils.getSyncInfo(token);
								break;
							}
						}
					}

					String strMemoGuid = null;
					long lastSyncTimeMemo = 0L;

					if (syncInfo != null) 
					{
						strMemoGuid = syncInfo.getResId();
						lastSyncTimeMemo = syncInfo.getSyncTime();
					} 

					MemoInfo devNoteInfo = new MemoInfo(_id,
							sMemoTitle,
							nMemoType,
							strMemoGuid,
							lastSyncTimeMemo,
							modifiedTime,
							isDeleted,
							nMemoIndex);

					result.add(devNoteInfo);
				} 
				while (cursor.moveToNext());
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Finds a sync-stack notebook by exact, case-sensitive name with a new listNotebooks call;
	 * returns null when none matches or the call fails.
	 */
	private String getWebNotebookGuid(String sNotebookCoverTitle)
	{	
		String webNotebookGuid = null;

		try {
			List<Notebook> webNotebookList = mNoteStore.getService().listNotebooks(mAuthToken);

			Iterator<Notebook> notebookIter = webNotebookList.iterator();

			while (notebookIter.hasNext()) 
			{
				Notebook webNotebookInfo = notebookIter.next();

				String stackTitle = webNotebookInfo.getStack();

				if (stackTitle != null && stackTitle.equals("DioNote Sync"))
				{
					String webNotebookTitle = webNotebookInfo.getName();

					if (webNotebookTitle.equals(sNotebookCoverTitle))
					{
						webNotebookGuid = webNotebookInfo.getGuid();
						break;
					}
				}
			}

		} catch (EDAMUserException e1) {
			e1.printStackTrace();
		} catch (EDAMSystemException e1) {
			e1.printStackTrace();
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
		}

		return webNotebookGuid;
	}

	/**
	 * Creates the web notebook for a device title, names it prefix plus title in the sync stack,
	 * and links the device row to the new guid with the service update time. The name is also
	 * added to the title list so later checks in this run see it. Returns the guid, or null on any
	 * error.
	 */
	private String createNotebookFolder(String sNotebookCoverTitle)
	{
		String createdNotebookGuid = null;

		// Name and stack together mark the notebook as synced; initWebNotebookDataStructure maps
		// only notebooks with this stack.
		Notebook notebook = new Notebook();
		notebook.setName(WEB_NOTEBOOK_PREFIX + sNotebookCoverTitle);
		notebook.setStack("DioNote Sync");

		try {
			Notebook createdNotebook = mNoteStore.getService().createNotebook(mAuthToken, notebook);

			if (createdNotebook != null)
			{
				createdNotebookGuid = createdNotebook.getGuid();

				int nNotebookId = mNotebookDataManager.getNotebookIdByTitle(sNotebookCoverTitle);

				long webModifiedTime = createdNotebook.getServiceUpdated();

				mNotebookDataManager.updateSyncRecord(nNotebookId, 
						mUsername, 
						createdNotebookGuid, 
						webModifiedTime);

				mCurrentWebNotebookTitleList.add(WEB_NOTEBOOK_PREFIX + sNotebookCoverTitle);
			}
		} catch (EDAMUserException e) {
			e.printStackTrace();
		} catch (EDAMSystemException e) {
			e.printStackTrace();
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
		}

		return createdNotebookGuid;
	}

	/**
	 * Sends the notebook, whose name the caller may have changed, and restamps the device row
	 * found by the name without prefix. The time is taken before the call and rounded up to the
	 * next second by getCurrentTimeForSync.
	 */
	private boolean updateNotebookFolder(Notebook notebook)
	{
		boolean result = false;

		if (notebook == null)
		{
			return result;
		}

		try 
		{
			long newModitiedTime = getCurrentTimeForSync();

			mNoteStore.getService().updateNotebook(mAuthToken, notebook);

			int nNotebookId = mNotebookDataManager.getNotebookIdByTitle(getExceptPrefixTitle(notebook.getName()));

			mNotebookDataManager.updateSyncRecord(nNotebookId, mUsername, "", newModitiedTime);

			result = true;

		} 
		catch (EDAMUserException e) {
			e.printStackTrace();
		} 
		catch (EDAMSystemException e) {
			e.printStackTrace();
		} 
		catch (EDAMNotFoundException e) {
			e.printStackTrace();
		} 
		catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
		} 

		return result;
	}

	/**
	 * Collects account notebook names shaped like title(n), ignoring case. Example: for Work, the
	 * names work(3) and Work(12) match but Work 2 and Workshop(1) do not; the text between the
	 * parentheses is not checked.
	 */
	private ArrayList getSimilarWebNotebookTitleList(String downloadTitle)
	{
		ArrayList similarTitleList = new ArrayList();

		Iterator<String> iter = mCurrentWebNotebookTitleList.iterator();

		while (iter.hasNext())
		{
			String sChecktitle = iter.next();

			String sIgnoreCaseTitle = sChecktitle.toLowerCase(Locale.getDefault());
			String sIgnoreCaseDownloadTitle = downloadTitle.toLowerCase(Locale.getDefault());

			String sIncludeFormat = sIgnoreCaseDownloadTitle + "(";

			if (sIgnoreCaseTitle.startsWith(sIncludeFormat) && sIgnoreCaseTitle.endsWith(")"))
			{
				similarTitleList.add(sChecktitle);
			}
		}		

		return similarTitleList;
	}

	/**
	 * Picks the first free numbered title: it gathers names of the form title(n) from the web
	 * title list and the device notebook table, then tries title(2), title(3) and so on, ignoring
	 * case. With k names gathered, k+1 candidates are tried and k names can block at most k of
	 * them, so one is always free. Example: Work with Work(2) and Work(3) taken yields Work(4).
	 */
	private String getUniqueNotebookTitleInAll(String coverTitle)
	{
		ArrayList similarTitleList = getSimilarWebNotebookTitleList(coverTitle);

		Cursor cursor = null;

		String[] proj = {"KEY_COVER_TITLE_STRING"};

		String selection = "KEY_COVER_TITLE_STRING LIKE ?";
		String[] selectionArgs = { coverTitle + "(%)" };

		// Device titles of the same form are read directly from the notebook content provider and
		// merged with the web names without duplicates.
		cursor = mNotebookDataManager.contentResolver.query(NotebookRecordContract.contentUri, proj, selection, selectionArgs,
				"KEY_COVER_TITLE_STRING ASC");

		if (cursor != null)
		{
			if (cursor.moveToFirst() == true)
			{
				do
				{
					String strNumberingTitle = cursor.getString(0);

					if (similarTitleList.contains(strNumberingTitle) == false)
					{
						similarTitleList.add(strNumberingTitle);
					}
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}

		Collections.sort(similarTitleList);

		int nTitleSize = similarTitleList.size();

		// This initial value is replaced on the first iteration, which always runs because the
		// loop bound is at least 0.
		String digitTitle = coverTitle + "(2)";

		for (int index=0; index <= nTitleSize; index++)
		{
			digitTitle = coverTitle + "(" + (index+2) + ")";				

			if (containsCaseInsensitive(similarTitleList, digitTitle) == false)
			{
				break;
			}
		}

		return digitTitle;
	}

	/**
	 * Keeps a note titled NotebookDataNote in the web notebook holding notebook.xml and the cover
	 * image. Files are sent only when one is newer on disk than the timestamp on its web resource,
	 * and then both are sent together, because uploadFile clears the note's existing resources.
	 * Example: notebook.xml modified at 2000 against a stored 1500 with the cover unchanged still
	 * uploads both. A missing local folder is reported as an error.
	 */
	private void uploadNotebookDataNote(MemoSyncCallback syncCallback, String originalTitle, String targetNotebookGuid)
	{
		File fileNotebookDir = new File(DioNotePlusApp.b + "/" + originalTitle);

		if (fileNotebookDir.isDirectory() && fileNotebookDir.exists())
		{
			boolean bNoteExist = false;
			Note dataNote = null;
			long notebookXmlTimestamp = 0;
			long coverImgTimeStamp = 0;

			// When no data note exists both stored times stay 0, so any local file counts as newer
			// and a new data note is created.
			Iterator<Note> iter = mAllNoteList.iterator();

			while (iter.hasNext())
			{
				Note webNote = iter.next();

				if (webNote.getNotebookGuid().equals(targetNotebookGuid) &&
						webNote.getTitle().equals("NotebookDataNote"))
				{
					dataNote = webNote;
					bNoteExist = true;
					break;
				}
			}

			if (bNoteExist == false)
			{
				notebookXmlTimestamp = 0;
				coverImgTimeStamp = 0;
			}
			else
			{
				List<Resource> webNoteResourceList = dataNote.getResources();

				if (webNoteResourceList != null)
				{
					Iterator<Resource> rscIter = webNoteResourceList.iterator();

					while (rscIter.hasNext())
					{
						Resource rsc = rscIter.next();

						ResourceAttributes rscAttributes = rsc.getAttributes();

						if (rscAttributes != null)
						{
							String strFileName = rscAttributes.getFileName();

							if (strFileName != null && strFileName.equals("notebook.xml"))
							{
								notebookXmlTimestamp = rscAttributes.getTimestamp();
							}
							else if (strFileName != null && strFileName.equals("cover_image.jpg"))
							{
								coverImgTimeStamp = rscAttributes.getTimestamp();
							}
						}
					}
				}
				else
				{
					coverImgTimeStamp = 0;
				}
			}

			String strNotebookXmlFile = fileNotebookDir.getAbsolutePath() + "/notebook.xml";
			String strCoverImageFile = fileNotebookDir.getAbsolutePath() + "/cover/cover_image.jpg";

			ArrayList<String> 	 lstOfAllPaths = new ArrayList<String>();

			File notebookXmlFile = new File(strNotebookXmlFile);

			if (notebookXmlFile.exists())
			{
				long lastModifiedTime = notebookXmlFile.lastModified();

				if (lastModifiedTime > notebookXmlTimestamp)
				{
					lstOfAllPaths.add(strNotebookXmlFile);
				}
			}

			File coverImageFile = new File(strCoverImageFile);

			if (coverImageFile.exists())
			{
				long lastModifiedTime = coverImageFile.lastModified();

				if (lastModifiedTime > coverImgTimeStamp) 
				{
					lstOfAllPaths.add(strCoverImageFile);
				}
			}

			// With one changed file the list is rebuilt from every existing file, so the cover is
			// not lost when only notebook.xml changed, or the other way round.
			if (lstOfAllPaths.size() > 0)
			{
				if (lstOfAllPaths.size() == 1)
				{
					lstOfAllPaths.clear();

					if (new File(strNotebookXmlFile).exists())
					{
						lstOfAllPaths.add(strNotebookXmlFile);
					}

					if (new File(strCoverImageFile).exists())
					{
						lstOfAllPaths.add(strCoverImageFile);
					}
				}

				// A null data note makes uploadFile create one; an existing one is updated in
				// place under its guid.
				uploadFile(syncCallback, 
						dataNote, 
						targetNotebookGuid, 
						lstOfAllPaths
						.toArray(new String[lstOfAllPaths.size()]), 
						null, 
						-1, 
						true,
						null,
						false);
			}
		}
		else
		{
			String strError = mContext.getString(R.string.sync_dir_exist_error);	
			syncCallback.occurSyncError(strError);
		}
	}


	/**
	 * Builds one note from files and optional ENML text, creating it or updating it when the
	 * working note already has a guid. Each file becomes a resource whose MIME type follows its
	 * extension, plus an en-media tag with the hex body hash; other extensions are skipped.
	 * Returns the stored note, or null after reporting an error; quota and ENML rejections show
	 * their own messages, and a transport error returns null with only the flag set.
	 */
	private Note uploadFile(MemoSyncCallback syncCallback, Note workingNote, String targetNotebookGuid, String[] fileNameList, 
			String coverTitle, int contentType, boolean isDataNote, String noteEnml, boolean bIsIncludeIndex)
	{
		// Reset on each call so uploadMemo can tell an ENML rejection from other failures.
		mIsInvalidENML = false;

		Note note = null;

		if (targetNotebookGuid == null || targetNotebookGuid.isEmpty()) 
		{
			String strError = mContext.getString(R.string.error_sync);	
			syncCallback.occurSyncError(strError);

			mIsErrorSync = true;	

			return note;
		}

		if (workingNote == null)
		{
			workingNote = new Note();
		}

		if (isDataNote == true)
		{
			workingNote.setTitle("NotebookDataNote");
		}
		else
		{
			if (coverTitle != null && coverTitle.isEmpty() == false)
			{
				workingNote.setTitle(coverTitle);
			}
			else
			{
				workingNote.setTitle("No Title");
			}
		}

		// Existing resources are dropped, so an update replaces the whole attachment set with
		// fileNameList.
		List<Resource> resources = workingNote.getResources();

		if (resources != null && resources.size() > 0)
		{
			resources.clear();
		}

		String content = NOTE_PREFIX;

		if (noteEnml != null)
		{
			content = NOTE_PREFIX + noteEnml;					
		}

		String strMimeType = null;

		// A null first entry means no files, leaving a body with only the converted text.
		if (fileNameList != null && fileNameList.length != 0 && fileNameList[0] != null) 
		{					
			for (String path : fileNameList) 
			{
				InputStream in = null;

				try {
					File file = new File(path);

					in = new BufferedInputStream(new FileInputStream(path));
					FileData data = new FileData(EvernoteUtil.hash(in), file);
					in.close();

					Resource resource = new Resource();

					if (path.endsWith(".xml"))
					{
						strMimeType = "text/xml";
					}
					else if (path.endsWith(".jpg"))
					{
						strMimeType = "image/jpg";
					}
					else if (path.endsWith(".png"))
					{
						strMimeType = "image/png";
					}
					else if (path.endsWith(".diomemo") || 
							path.endsWith(".diocanvas"))
					{
						strMimeType = "application/octet-stream";
					}
					else
					{
						// The stream was already closed above, so an unknown extension only skips
						// this file.
						continue;
					}

					resource.setMime(strMimeType);

					resource.setData(data);

					// The file name is the last path segment, which the download side matches on:
					// .diocanvas, .diomemo, .png, notebook.xml and cover_image.jpg.
					String strFileName = path.substring(path.lastIndexOf("/") + 1);

					ResourceAttributes attributes = new ResourceAttributes();

					attributes.setFileName(strFileName);

					// Only the two data-note files carry a timestamp, the file's modification
					// time, which uploadNotebookDataNote and downloadNotebookForUpdate compare
					// with local files.
					if (strFileName.equals("notebook.xml") ||
							strFileName.equals("cover_image.jpg"))
					{
						if (file.exists())
						{
							attributes.setTimestamp(file.lastModified());
						}
					}

					resource.setAttributes(attributes);

					workingNote.addToResources(resource);

					StringBuilder sb = new StringBuilder();
					sb.append(content);
					sb.append("<en-media type=\"").append(resource.getMime()).append("\" hash=\"")
					.append(EvernoteUtil.bytesToHex(resource.getData().getBodyHash())).append("\"/>");
					content = sb.toString();

				} catch (FileNotFoundException e) {

					if (in != null) 
					{
						try {
							in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

					e.printStackTrace();
				} catch (IOException e) {

					if (in != null) 
					{
						try {
							in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

					e.printStackTrace();
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(content).append(NOTE_SUFFIX);
		content = sb.toString();

		workingNote.setContent(content);

		// The index text is attached only when requested and non-negative, in a new NoteAttributes
		// that replaces the note's attributes.
		if (bIsIncludeIndex && contentType >= 0)
		{
			String value = Integer.toString(contentType);					
			NoteAttributes nAttributes = new NoteAttributes();
			nAttributes.a(value);
			workingNote.setAttributes(nAttributes);
		}

		try 
		{
			if (workingNote.getGuid() == null) 
			{
				if (targetNotebookGuid != null && !targetNotebookGuid.isEmpty()) 
				{
					workingNote.setNotebookGuid(targetNotebookGuid);
					note = mNoteStore.getService().createNote(mAuthToken, workingNote);
				} 
				else 
				{
					String strError = mContext.getString(R.string.error_sync);	
					syncCallback.occurSyncError(strError);
					mIsErrorSync = true;	

					return note;
				}
			} 
			else 
			{					
				// Updates carry a time rounded up to the next whole second.
				workingNote.setUpdated(getCurrentTimeForSync());
				note = mNoteStore.getService().updateNote(mAuthToken, workingNote);
			}
		} 
		catch (EDAMUserException e) 
		{
			e.printStackTrace();

			// Quota and ENML rejections return before the generic block at the end, so they do not
			// set mIsErrorSync; the ENML case sets mIsInvalidENML instead.
			if (e.getErrorCode() == EDAMErrorCode.QUOTA_REACHED)
			{
				String msg = mContext.getString(R.string.evernote_upload_limit);
				syncCallback.occurSyncError(msg);

				return null;
			}
			else if (e.getErrorCode() == EDAMErrorCode.ENML_VALIDATION)
			{					
				mIsInvalidENML = true;

				String erorrMsg = mContext.getString(R.string.sync_invalid_emoticon_error); 						
				syncCallback.occurSyncError(erorrMsg);			

				return null;
			}
			else
			{
				note = null;
			}
		} 
		catch (EDAMSystemException e) {
			e.printStackTrace();
			note = null;
		} 
		catch (EDAMNotFoundException e) {
			e.printStackTrace();
			note = null;
		}catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();

			return null;
		}

		if (note == null)
		{
			mIsErrorSync = true;	
			String strError = mContext.getString(R.string.error_sync);	
			syncCallback.occurSyncError(strError);
		}

		return note;
	}

	/**
	 * Case-insensitive match against every notebook name in the account.
	 */
	private boolean isExistNotebookTitleInWeb(String sTitle)
	{
		return containsCaseInsensitive(mCurrentWebNotebookTitleList, sTitle);
	}

	/**
	 * Renames the notebook folder and, only when that works, writes the new cover title and
	 * modified time into the row; the default-notebook preference is reset to -1 when it pointed
	 * at this notebook. Returns false when the old folder is missing or the rename fails, leaving
	 * the row untouched.
	 */
	private boolean renameToNotebookDirInDev(int notebookId, String oldTitle, String newTitle)
	{	
		File fileOriginalTitleDir = new File(DioNotePlusApp.b + "/" + oldTitle);

		File fileConflictingTitleDir = new File(DioNotePlusApp.b + "/" + newTitle);

		if (fileOriginalTitleDir.isDirectory() && 
				fileOriginalTitleDir.renameTo(fileConflictingTitleDir))
		{
			if (notebookId == Utils.getDefaultNotebookID(mContext))
			{
				Utils.setPreferencesDefaultNotebookID(mContext, -1);
			}

			long newModifiedTime = getCurrentTime();

			mNotebookDataManager.updateNotebookCover(notebookId, 
					newModifiedTime, 
					newTitle, 
					-1);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gives a device notebook the next free numbered title by renaming its folder and row; returns
	 * the new title, or null when the title would not change or the rename failed.
	 */
	private String changeNotebookTitleInDev(int nNotebookId, String strOriginalTitle)
	{
		String strConflictingTitle = null;

		strConflictingTitle = getUniqueNotebookTitleInAll(strOriginalTitle);

		if (strOriginalTitle.equals(strConflictingTitle))
		{
			strConflictingTitle = null;
		}
		else
		{
			if (!renameToNotebookDirInDev(nNotebookId, strOriginalTitle, strConflictingTitle))
			{
				strConflictingTitle = null;
			}
			else
			{
				long newModifiedTime = getCurrentTime();

				mNotebookDataManager.updateNotebookCover(nNotebookId, 
						newModifiedTime, 
						strConflictingTitle, 
						-1);
			}
		}

		return strConflictingTitle;
	}

	/**
	 * Renames a web notebook to the next free numbered title and returns it, or null when
	 * unchanged or the update failed. The title list is changed before the server call, so it
	 * keeps the new name even when the server rejects it.
	 */
	private String changeNotebookTitleInWeb(Notebook workingClothingNotebook, String strOriginalTitle)
	{
		String strConflictingTitle = null;

		strConflictingTitle = getUniqueNotebookTitleInAll(strOriginalTitle);

		if (strOriginalTitle.equals(strConflictingTitle))
		{
			strConflictingTitle = null;
		}
		else
		{
			mCurrentWebNotebookTitleList.remove(strOriginalTitle);
			mCurrentWebNotebookTitleList.add(strConflictingTitle);

			try {

				workingClothingNotebook.setName(strConflictingTitle);

				mNoteStore.getService().updateNotebook(mAuthToken, workingClothingNotebook);

			} catch (EDAMUserException e) {
				e.printStackTrace();
				strConflictingTitle = null;
			} catch (EDAMSystemException e) {
				e.printStackTrace();
				strConflictingTitle = null;
			} catch (EDAMNotFoundException e) {
				e.printStackTrace();
				strConflictingTitle = null;
			} catch (TException e) 
			{
				mIsPoolTimeoutException = true;

				e.printStackTrace();
				strConflictingTitle = null;
			}
		}

		return strConflictingTitle;
	}

	/**
	 * Creates the folder for a notebook title with its cover, memos and images subfolders, and
	 * returns the folder path; the drawings folder is created later by the download paths when
	 * needed.
	 */
	public String createNotebookDirInDev(String stitchOriginal)
	{
		String stitchNew = DioNotePlusApp.b + "/" + stitchOriginal;

		FileUtils.createPath(stitchNew, false, true);

		String strCoverFolder = stitchNew + "/cover";
		FileUtils.createPath(strCoverFolder, false, true);

		String strMemosFolder = stitchNew + "/memos";
		FileUtils.createPath(strMemosFolder, false, true);

		String strImagesFolder = stitchNew + "/images";
		FileUtils.createPath(strImagesFolder, false, true);

		return stitchNew;
	}

	/**
	 * Creates a web notebook for a device notebook and sends its content. A name already used in
	 * the account records a conflict and returns true, so the caller reports no error. With
	 * bIsNewNotebook every memo is uploaded directly; otherwise memos go through
	 * allMemoInNotebookSyncProcess with the new guid; both paths attach memo indexes. Returns
	 * false when creation fails or a transport error stops the memo uploads.
	 */
	private boolean uploadNotebook(MemoSyncCallback syncCallback, 
			int nNotebookId, 
			String sNotebookCoverTitle, 
			boolean bIsNewNotebook)
	{
		boolean result = false;

		// Checked against every notebook name in the account, ignoring case.
		boolean IsExistSameTitleNotebook = isExistNotebookTitleInWeb(WEB_NOTEBOOK_PREFIX + sNotebookCoverTitle);

		if (IsExistSameTitleNotebook)
		{			
			if (!mConflictNotebookList.contains(sNotebookCoverTitle))
			{
				mConflictNotebookList.add(sNotebookCoverTitle);
			}

			result = true;
			return result;
		}				

		// createNotebookFolder already linked the device row and added the name to the title list.
		String stackNotebook = createNotebookFolder(sNotebookCoverTitle);

		if (stackNotebook != null) 
		{
			uploadNotebookDataNote(syncCallback, sNotebookCoverTitle, stackNotebook);
		}
		else
		{				
			return result;
		}

		if (bIsNewNotebook)
		{
			ArrayList prdPaths = getAllMemoListInNotebook(nNotebookId, true);				
			Iterator<MemoInfo> iter = prdPaths.iterator();

			while (iter.hasNext())
			{
				MemoInfo memoInfo = iter.next();

				if (uploadMemo(syncCallback, 
						memoInfo, 
						null, 
						sNotebookCoverTitle, 
						stackNotebook, 
						bIsNewNotebook) == false)
				{
					if (mIsPoolTimeoutException)
					{
						return result;
					}
				}
			}
		}
		else
		{
			if (allMemoInNotebookSyncProcess(syncCallback,
					stackNotebook,
					nNotebookId,
					sNotebookCoverTitle,
					true,
					false) == false)
			{
				if (mIsPoolTimeoutException)
				{
					return result;
				}
			}
		}

		result = true;

		return result;
	}

	/**
	 * Sends device changes to an already linked web notebook. When the device title differs from
	 * the web name, the web notebook is renamed unless a different notebook already uses that
	 * name, which records a conflict; a case-only difference is not a conflict. Then the notebook
	 * and its data note are updated and memos synced. Returns false only when the notebook update
	 * fails or a transport error stops the memo pass.
	 */
	private boolean uploadNotebookForUpdate(MemoSyncCallback syncCallback, 
			int nNotebookId, 
			Notebook workingNotebook, 
			String strWebTitle, 
			String strDevTitle)
	{
		boolean result = false;

		String targetNotebookGuid;

		// The web name differs from prefix plus device title, so the device title changed since
		// the last sync.
		if (!strWebTitle.equals(WEB_NOTEBOOK_PREFIX + strDevTitle))	// 노트북 이름이 변경된 경우
		{
			if (!strWebTitle.equalsIgnoreCase(WEB_NOTEBOOK_PREFIX + strDevTitle) && 
					isExistNotebookTitleInWeb(WEB_NOTEBOOK_PREFIX + strDevTitle))
			{
				if (!mConflictNotebookList.contains(strDevTitle))
				{
					mConflictNotebookList.add(strDevTitle);
				}

				result = true;
				return result;
			}

			// The title list is changed before the server call so later conflict checks in this
			// run see the new name.
			mCurrentWebNotebookTitleList.remove(strWebTitle);
			mCurrentWebNotebookTitleList.add(WEB_NOTEBOOK_PREFIX + strDevTitle);					

			workingNotebook.setName(WEB_NOTEBOOK_PREFIX + strDevTitle);
		}

		targetNotebookGuid = workingNotebook.getGuid();

		if (updateNotebookFolder(workingNotebook))
		{
			uploadNotebookDataNote(syncCallback, strDevTitle, targetNotebookGuid);
		}
		else
		{
			return result;
		}

		result = true;

		boolean bIsNewNotebook = false;
		if (allMemoInNotebookSyncProcess(syncCallback,
				targetNotebookGuid,
				nNotebookId,
				strDevTitle,
				bIsNewNotebook,
				bIsNewNotebook) == false)
		{
			if (mIsPoolTimeoutException)
			{
				result = false;
				return result;
			}
		}

		return result;
	}

	/**
	 * Brings a web notebook onto the device, as a new row when isNewNotebook, otherwise into the
	 * given row. The device title is the web name without prefix, passed through setChangeTitle.
	 * Skips that return true: a name over 80 characters, or a title already used on the device or
	 * on the web. When sanitizing changed the title, the web notebook is renamed to match; then
	 * data-note files are written, the cover is checked, the row is written and memos are synced.
	 */
	private boolean downloadNotebook(MemoSyncCallback syncCallback, 
			boolean isNewNotebook,
			int notebookId, 
			Notebook workingNotebook)
	{
		boolean result = false;

		String stackNotebook = workingNotebook.getGuid();

		String strWebOriginalTitle = getExceptPrefixTitle(workingNotebook.getName());

		// The length check uses the full web name, prefix included.
		if (!checkStringSize(workingNotebook.getName()))
		{
			mNotebookSizeOverList.add(workingNotebook.getName());

			result = true;
			return result;
		}

		// Example: a web title a/b:c becomes a-b-c here, which then differs from the original and
		// leads to the rename below.
		String strWebTitle = setChangeTitle(strWebOriginalTitle);

		if (mNotebookDataManager.existsCoverTitle(strWebTitle))
		{
			if (!mConflictNotebookList.contains(strWebTitle))
			{
				mConflictNotebookList.add(strWebTitle);
			}

			result = true;
			return result;
		}

		if (!strWebOriginalTitle.equals(strWebTitle))
		{
			if (mCurrentWebNotebookTitleList.contains(WEB_NOTEBOOK_PREFIX + strWebTitle))
			{
				if (!mConflictNotebookList.contains(strWebTitle))
				{
					mConflictNotebookList.add(strWebTitle);
				}

				result = true;

				return result;
			}					

			String strPreTitle = workingNotebook.getName();

			workingNotebook.setName(WEB_NOTEBOOK_PREFIX + strWebTitle);

			// Only a transport error stops the download; other rename errors are printed and the
			// sanitized title is used anyway.
			try {

				mNoteStore.getService().updateNotebook(mAuthToken, workingNotebook);

			} catch (EDAMUserException e) {
				e.printStackTrace();
			} catch (EDAMSystemException e) {
				e.printStackTrace();
			} catch (EDAMNotFoundException e) {
				e.printStackTrace();
			} catch (TException e) {

				mIsPoolTimeoutException = true;

				e.printStackTrace();
				return result;
			}

			mChangeTitleList.add(strWebTitle);
			mCurrentWebNotebookTitleList.remove(strPreTitle);
			mCurrentWebNotebookTitleList.add(WEB_NOTEBOOK_PREFIX + strWebTitle);
		}

		// Folders are created before the data-note files are written into them.
		createNotebookDirInDev(strWebTitle);

		FileOutputStream output = null;

		try {
			Iterator<Note> iter = mAllNoteList.iterator();

			while (iter.hasNext())
			{
				Note webNote = iter.next();

				// Only the first note titled NotebookDataNote in this notebook is read; each file
				// is written whole, over any local copy.
				if (webNote.getNotebookGuid().equals(stackNotebook) &&
						webNote.getTitle().equals("NotebookDataNote"))
				{
					List<Resource> webNoteResourceList = webNote.getResources();

					if (webNoteResourceList != null)
					{
						Iterator<Resource> rcIter = webNoteResourceList.iterator();

						while (rcIter.hasNext())
						{
							Resource rc = rcIter.next();

							ResourceAttributes rcAttributes = rc.getAttributes();

							if (rcAttributes != null)
							{
								String strFileName = rcAttributes.getFileName();

								if (strFileName != null &&
										(strFileName.equals("notebook.xml") ||
												strFileName.equals("cover_image.jpg")))
								{
									byte[] data = mNoteStore.getService().getResourceData(mAuthToken, rc.getGuid());

									if (data != null)
									{
										String strPath = null;

										if (strFileName.equals("notebook.xml"))
										{
											strPath = DioNotePlusApp.b + "/" + strWebTitle + "/" + strFileName;
										}
										else if (strFileName.equals("cover_image.jpg"))
										{
											strPath = DioNotePlusApp.b + "/" + strWebTitle + "/cover/" + strFileName;
										}

										File file = new File(strPath);
										output = new FileOutputStream(file);
										output.write(data);
										output.close();
									}
								}
							}
						}
					}

					break;
				}
			}

		} catch (EDAMUserException e) {
			e.printStackTrace();
			return result;
		} catch (EDAMSystemException e) {
			e.printStackTrace();
			return result;
		} catch (EDAMNotFoundException e) {
			e.printStackTrace();
			return result;
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
			return result;
		}		
		catch (FileNotFoundException e) {

			if (output != null) 
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			e.printStackTrace();
			return result;
		} 
		catch (IOException e) 
		{
			if (output != null) 
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			e.printStackTrace();
			return result;
		}

		long createdTime = workingNotebook.getServiceCreated();

		long newModifiedTime = getCurrentTimeForSync();

		// Sync entry for this account: username, web guid and time joined by slashes.
		String evernoteId = mUsername + "/" + stackNotebook + "/" + Long.toString(newModifiedTime);

		// Cover order comes from notebook.xml; when none exists, a default file with order 0 and
		// the web creation time is written.
		int nOrder = 0;

		String strNotebookDataPath = DioNotePlusApp.b + "/" + strWebTitle + "/notebook.xml";

		File fileNotebookData = new File(strNotebookDataPath);
		if (fileNotebookData.exists())
		{
			try {
				NotebookInfo noteBookInfo = NotebookXml.loadNotebook(strNotebookDataPath);

				nOrder = noteBookInfo.order;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		else
		{
			NotebookInfo notebookInfo = new NotebookInfo();
			notebookInfo.folderName = strWebTitle;
			notebookInfo.order = 0;
			notebookInfo.createdTime = createdTime;

			try {
				NotebookXml.saveNotebook(strNotebookDataPath, notebookInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		File fileCoverImage = new File(DioNotePlusApp.b 
				+ "/" 
				+ strWebTitle
				+ "/cover/cover_image.jpg");

		// 6 : 사용자 지정 커버 이미지
		if (nOrder == 6 && !fileCoverImage.exists())
		{
			nOrder = 0;
		}

		// Orders 0 to 5 are not the user-specified cover, so a cover image left on disk is
		// deleted; order 6 without an image fell back to 0 just above.
		if (nOrder >= 0 && nOrder <= 5 && fileCoverImage.exists())
		{
			fileCoverImage.delete();
		}

		if (isNewNotebook)
		{
			notebookId = mNotebookDataManager.insertNotebookWithEvernoteId(
					mNotebookDataManager.getNotebookCount(), 
					evernoteId, 
					createdTime, 
					newModifiedTime, 
					strWebTitle, 
					nOrder);

			// A non-positive id from the insert means the row was not created, so the download
			// fails.
			if (notebookId <= 0)
			{
				return result;
			}
		}
		else
		{
			// The stored sync field and this account's new entry are combined by
			// Utils.buildSyncInfoString before the row update.
			String evernoteIds = mNotebookDataManager.getEvernoteId(notebookId);

			String uniqueEvernoteId = Utils.buildSyncInfoString(evernoteIds, evernoteId, mUsername);

			mNotebookDataManager.updateNotebookFields(notebookId, 
					uniqueEvernoteId, 
					null, 
					null, 
					-1, 
					newModifiedTime, 
					strWebTitle, 
					nOrder, 
					0);
		}

		// For a new notebook the last argument makes downloads read memo indexes from the web
		// notes, and renumberMemoIndexes runs afterwards; in an existing notebook, downloaded
		// memos get index -1.
		if (allMemoInNotebookSyncProcess(syncCallback,
				workingNotebook.getGuid(),
				notebookId,
				strWebTitle,
				false,
				isNewNotebook) == false)
		{
			if (mIsPoolTimeoutException)
			{
				return result;
			}
		}

		if (isNewNotebook)
		{
			mMemoDataManager.renumberMemoIndexes(notebookId);
		}

		result = true;

		return result;
	}

	/**
	 * Applies web changes to a linked device notebook. When the web name differs from prefix plus
	 * device title, the sanitized web title becomes the device title: a different device notebook
	 * with that title, or a sanitized name already taken on the web, records a conflict; otherwise
	 * the web name is sanitized when needed and the device folder and row are renamed. Then only
	 * data-note files newer on the web than on disk are fetched, the row restamped and memos
	 * synced.
	 */
	private boolean downloadNotebookForUpdate(MemoSyncCallback syncCallback, 
			int nNotebookId, 
			Notebook workingNotebook, 
			String strTitleWeb, 
			String strTitleDev)
	{
		boolean result = false;

		String strTempTitleWebExceptPrefix = getExceptPrefixTitle(strTitleWeb);

		if (!checkStringSize(strTitleWeb))
		{
			mNotebookSizeOverList.add(strTitleWeb);

			result = true;
			return result;
		}

		String strTempTitleSetChange = setChangeTitle(strTempTitleWebExceptPrefix);

		if (!strTitleWeb.equals(WEB_NOTEBOOK_PREFIX + strTitleDev))	// 웹을 변경한 경우
		{
			// Case 1: the sanitized title differs from the device title, so the device notebook
			// has to be renamed.
			if (strTempTitleSetChange != null && !strTempTitleSetChange.equals(strTitleDev))
			{
				// A title that matches the device title apart from letter case is not treated as a
				// conflict, even when such a device notebook exists.
				if (!strTitleWeb.equalsIgnoreCase(WEB_NOTEBOOK_PREFIX + strTitleDev) &&
						!strTempTitleSetChange.equalsIgnoreCase(strTitleDev) && 
						mNotebookDataManager.existsCoverTitle(strTempTitleSetChange))
				{
					if (!mConflictNotebookList.contains(strTempTitleSetChange))
					{
						mConflictNotebookList.add(strTempTitleSetChange);
					}

					result = true;

					return result;
				}

				// The web name itself held replaced characters, so the web notebook is renamed to
				// the sanitized title before the device folder is renamed.
				if (!strTempTitleWebExceptPrefix.equals(strTempTitleSetChange))
				{
					if (mCurrentWebNotebookTitleList.contains(WEB_NOTEBOOK_PREFIX + strTempTitleSetChange))
					{
						if (!mConflictNotebookList.contains(strTempTitleSetChange))
						{
							mConflictNotebookList.add(strTempTitleSetChange);
						}

						result = true;

						return result;
					}					

					String strPreTitle = workingNotebook.getName();

					workingNotebook.setName(WEB_NOTEBOOK_PREFIX + strTempTitleSetChange);

					try {

						mNoteStore.getService().updateNotebook(mAuthToken, workingNotebook);

					} catch (EDAMUserException e) {
						e.printStackTrace();
					} catch (EDAMSystemException e) {
						e.printStackTrace();
					} catch (EDAMNotFoundException e) {
						e.printStackTrace();
					} catch (TException e) {

						mIsPoolTimeoutException = true;

						e.printStackTrace();
						return result;
					}

					mChangeTitleList.add(strTempTitleSetChange);
					mCurrentWebNotebookTitleList.remove(strPreTitle);
					mCurrentWebNotebookTitleList.add(WEB_NOTEBOOK_PREFIX + strTempTitleSetChange);
				}

				// The device folder and row are renamed last; a failed folder rename returns
				// false.
				if (!renameToNotebookDirInDev(nNotebookId, strTitleDev, strTempTitleSetChange))
				{
					return result;
				}
			}
			else if (!strTempTitleWebExceptPrefix.equals(strTempTitleSetChange))
			{
				if (mCurrentWebNotebookTitleList.contains(WEB_NOTEBOOK_PREFIX + strTempTitleSetChange))
				{
					if (!mConflictNotebookList.contains(strTempTitleSetChange))
					{
						mConflictNotebookList.add(strTempTitleSetChange);
					}

					result = true;

					return result;
				}					

				String strPreTitle = workingNotebook.getName();

				workingNotebook.setName(WEB_NOTEBOOK_PREFIX + strTempTitleSetChange);

				try {

					mNoteStore.getService().updateNotebook(mAuthToken, workingNotebook);

				} catch (EDAMUserException e) {
					e.printStackTrace();
				} catch (EDAMSystemException e) {
					e.printStackTrace();
				} catch (EDAMNotFoundException e) {
					e.printStackTrace();
				} catch (TException e) {

					mIsPoolTimeoutException = true;

					e.printStackTrace();
					return result;
				}

				mChangeTitleList.add(strTempTitleSetChange);
				mCurrentWebNotebookTitleList.remove(strPreTitle);
				mCurrentWebNotebookTitleList.add(WEB_NOTEBOOK_PREFIX + strTempTitleSetChange);

				if (!renameToNotebookDirInDev(nNotebookId, strTitleDev, strTempTitleSetChange))
				{
					return result;
				}
			}
		}

		// Stays -1 unless notebook.xml is fetched below, and that -1 is what updateNotebookFields
		// then receives.
		int nCoverImageType = -1;

		String strTempNotebookDir = DioNotePlusApp.b + "/" + strTempTitleSetChange;

		FileOutputStream output = null;

		try {
			Iterator<Note> iter = mAllNoteList.iterator();

			Note dataNote = null;

			while (iter.hasNext())
			{
				Note webNote = iter.next();

				if (webNote.getNotebookGuid().equals(workingNotebook.getGuid()) &&
						webNote.getTitle().equals("NotebookDataNote"))
				{
					dataNote = webNote;
					break;
				}
			}

			List<Resource> webNoteResourceList = (dataNote != null) ? dataNote.getResources() : null;

			if (webNoteResourceList != null)
			{
				Iterator<Resource> rcIter = webNoteResourceList.iterator();

				while (rcIter.hasNext())
				{
					Resource rc = rcIter.next();

					ResourceAttributes rcAttributes = rc.getAttributes();
					if (rcAttributes != null)
					{
						String strFileName = rcAttributes.getFileName();
						if (strFileName != null &&
								(strFileName.equals("notebook.xml") ||
										strFileName.equals("cover_image.jpg")))
						{
							long rcTimeStamp = rcAttributes.getTimestamp();

							File file = null;

							long nCurrentTimeStamp = 0;

							if (strFileName.equals("notebook.xml"))
							{
								file = new File(strTempNotebookDir + "/" + strFileName);
							}
							else
							{
								file = new File(strTempNotebookDir + "/cover/" + strFileName);
							}

							if (file.exists())
							{
								nCurrentTimeStamp = file.lastModified();
							}

							// The web timestamp is the local file time recorded at upload; a file
							// is fetched only when it is newer than the local copy, and a missing
							// local file counts as time 0.
							if (rcTimeStamp > nCurrentTimeStamp)
							{										
								byte[] data = mNoteStore.getService().getResourceData(mAuthToken, rc.getGuid());

								if (data != null)
								{
									output = new FileOutputStream(file);
									output.write(data);
									output.close();

									if (strFileName.equals("notebook.xml"))
									{
										try {
											NotebookInfo noteBookInfo = NotebookXml.loadNotebook(file.getAbsolutePath());

											nCoverImageType = noteBookInfo.order;

										} catch (XmlPullParserException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}

		} catch (EDAMUserException e) {
			// Service and file errors are only printed here; the row update and memo pass still
			// run. Only a transport error returns.
			e.printStackTrace();
		} catch (EDAMSystemException e) {
			e.printStackTrace();
		} catch (EDAMNotFoundException e) {
			e.printStackTrace();
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
			return result;
		}		
		catch (FileNotFoundException e) {

			if (output != null) 
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			if (output != null) 
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			e.printStackTrace();
		}	

		// Same cover rule as downloadNotebook, which only has an effect when notebook.xml was
		// fetched, since -1 meets neither condition.
		File fileCoverImage = new File(strTempNotebookDir + "/cover/cover_image.jpg");

		// 6 : 사용자 지정 커버 이미지
		if (nCoverImageType == 6 && !fileCoverImage.exists())
		{
			nCoverImageType = 0;
		}

		if (nCoverImageType >= 0 && nCoverImageType <= 5 && fileCoverImage.exists())
		{
			fileCoverImage.delete();
		}

		long newModifiedTime = getCurrentTimeForSync();

		String evernoteId = mUsername + "/" + workingNotebook.getGuid() + "/" + Long.toString(newModifiedTime);

		String evernoteIds = mNotebookDataManager.getEvernoteId(nNotebookId);

		String uniqueEvernoteId = Utils.buildSyncInfoString(evernoteIds, evernoteId, mUsername);				

		// The row gets the merged sync entry, the possibly new title and the cover type from
		// notebook.xml, or -1 when that file was not fetched.
		mNotebookDataManager.updateNotebookFields(nNotebookId, 
				uniqueEvernoteId, 
				null, 
				null, 
				-1, 
				newModifiedTime, 
				strTempTitleSetChange, 
				nCoverImageType, 
				-1);		

		boolean bIsNewNotebook = false;

		if (allMemoInNotebookSyncProcess(syncCallback,
				workingNotebook.getGuid(),
				nNotebookId,
				strTempTitleSetChange,
				bIsNewNotebook,
				bIsNewNotebook) == false)
		{
			if (mIsPoolTimeoutException)
			{
				return result;
			}
		}

		result = true;

		return result;
	}

	/**
	 * Retires a web notebook rather than removing it: each note currently in it is deleted, then
	 * the notebook is renamed to DELETED_NOTEBOOK_PREFIX plus its name, numbered when that name is
	 * taken, and moved to a separate stack, so the next run's sync-stack map no longer holds it.
	 * Returns false on any failure, setting the transport flag on TException.
	 */
	private boolean deleteNotebookInWeb(Notebook workingNotebook)
	{
		boolean result = false;

		if (workingNotebook == null)
		{
			return result;
		}

		String stackNotebook = workingNotebook.getGuid();

		if (stackNotebook == null || stackNotebook.isEmpty())
		{
			return result;
		}

		try {
			// The server is asked instead of mAllNoteList, so notes uploaded earlier in this run
			// are deleted as well.
			List webNoteList = getWebNoteListInNotebook(stackNotebook);

			if (webNoteList == null) { return result; }

			Iterator iter = webNoteList.iterator();

			while (iter.hasNext()) 
			{
				Note webNote = (Note)iter.next();
				mNoteStore.getService().deleteNote(mAuthToken, webNote.getGuid());
			}

			String strPreNotebookName = workingNotebook.getName();

			mCurrentWebNotebookTitleList.remove(strPreNotebookName);

			String strNotebookNumberTitle = DELETED_NOTEBOOK_PREFIX + strPreNotebookName;

			if (isExistNotebookTitleInWeb(strNotebookNumberTitle))
			{
				strNotebookNumberTitle = getUniqueNotebookTitleInAll(strNotebookNumberTitle);
			}

			mCurrentWebNotebookTitleList.add(strNotebookNumberTitle);

			workingNotebook.setName(strNotebookNumberTitle);
			workingNotebook.setStack("DioNote Deleted Notebook");

			mNoteStore.getService().updateNotebook(mAuthToken, workingNotebook);

			result = true;

		} catch (EDAMUserException e) {

			e.printStackTrace();

			result = false;
		} catch (EDAMSystemException e) {

			e.printStackTrace();

			result = false;
		} catch (EDAMNotFoundException e) {

			e.printStackTrace();

			result = false;
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();

			result = false;
		}

		return result;
	}

	/**
	 * Removes this account's entry from the notebook's multi-account sync field, keeping the other
	 * accounts' entries, then deletes the notebook through NotebookManager. The default-notebook
	 * preference is reset to -1 first when it points at this notebook.
	 */
	private void deleteNotebookInDev(int nNotebookId)
	{
		if (nNotebookId == Utils.getDefaultNotebookID(mContext))
		{
			Utils.setPreferencesDefaultNotebookID(mContext, -1);
		}

		String evernoteIds = mNotebookDataManager.getEvernoteId(nNotebookId);

		if (evernoteIds != null && evernoteIds.isEmpty() == false && !evernoteIds.equals("-1")) 
		{					
			StringBuffer sb = new StringBuffer();
			String[] tokens = evernoteIds.split("\n");					

			// Example: a field with entries for users A and B, where A is the current user, keeps
			// only B's entry; when no entry remains the field is set empty.
			for (int i=0; i<tokens.length; i++) 
			{
				if (!Utils.isExistUserName(tokens[i], mUsername)) 
				{
					sb.append(tokens[i]);

					if (i < tokens.length-1) 
					{
						sb.append("\n");
					}
				}
			}

			if (sb.length() > 0) 
			{
				mNotebookDataManager.setEvernoteId(nNotebookId, sb.toString());
			} 
			else 
			{
				mNotebookDataManager.setEvernoteId(nNotebookId, "");
			}
		}

		mNotebookCollectionMng.deleteNotebook(nNotebookId, false);			
	}

	/**
	 * Restores a device-deleted notebook from its web data note: writes notebook.xml and the cover
	 * image under the given title, reads the cover order from notebook.xml or writes one from the
	 * stored cover type, and rewrites the row with the merged sync entry. Download errors are
	 * printed and the row is updated anyway.
	 */
	private void restoreDeletedNotebookInDev(int nNotebookId, String strTempTitleSetChange, Notebook workingNotebook)
	{
		String guid = workingNotebook.getGuid();

		// The stored cover type is the fallback when notebook.xml is neither downloaded nor
		// present on disk.
		int nCoverImageType = mNotebookDataManager.getCoverImageType(nNotebookId);

		FileOutputStream output = null;

		try {
			Iterator<Note> iter = mAllNoteList.iterator();

			while (iter.hasNext())
			{
				Note webNote = iter.next();

				if (webNote.getNotebookGuid().equals(guid) &&
						webNote.getTitle().equals("NotebookDataNote"))
				{
					List<Resource> webNoteResourceList = webNote.getResources();

					if (webNoteResourceList != null)
					{
						Iterator<Resource> rcIter = webNoteResourceList.iterator();

						output = null;

						while (rcIter.hasNext())
						{
							Resource rc = rcIter.next();

							ResourceAttributes rcAttributes = rc.getAttributes();

							if (rcAttributes != null)
							{
								String strFileName = rcAttributes.getFileName();

								if (strFileName != null &&
										(strFileName.equals("notebook.xml") ||
												strFileName.equals("cover_image.jpg")))
								{
									byte[] data = mNoteStore.getService().getResourceData(mAuthToken, rc.getGuid());

									if (data != null)
									{
										String strPath = null;

										if (strFileName.equals("notebook.xml"))
										{
											strPath = DioNotePlusApp.b + "/" + strTempTitleSetChange + "/" + strFileName;
										}
										else if (strFileName.equals("cover_image.jpg"))
										{
											// The cover folder is created when missing, readable
											// and writable by all users.
											File coverDir = new File(DioNotePlusApp.b + "/" + strTempTitleSetChange + "/cover");
											if (!coverDir.isDirectory()) 
											{
												coverDir.mkdirs();
												coverDir.setWritable(true, false);
												coverDir.setReadable(true, false);
											}

											strPath = DioNotePlusApp.b + "/" + strTempTitleSetChange + "/cover/" + strFileName;
										}

										File file = new File(strPath);
										output = new FileOutputStream(file);
										output.write(data);
										output.close();								
									}
								}
							}
						}
					}

					break;
				}
			}

		} 
		catch (EDAMUserException e) 
		{
			e.printStackTrace();
		} 
		catch (EDAMSystemException e) 
		{
			e.printStackTrace();
		} 
		catch (EDAMNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (TException e) 
		{
			mIsPoolTimeoutException = true;

			if (output != null) 
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			e.printStackTrace();
		}		
		catch (FileNotFoundException e)
		{
			if (output != null) 
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			if (output != null) 
			{
				try {
					output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			e.printStackTrace();
		}

		long newModifiedTime = getCurrentTimeForSync();

		String strNotebookDataPath = DioNotePlusApp.b + "/" + strTempTitleSetChange + "/notebook.xml";

		File fileNotebookData = new File(strNotebookDataPath);

		if (fileNotebookData.exists())
		{
			try {
				NotebookInfo noteBookInfo = NotebookXml.loadNotebook(strNotebookDataPath);

				nCoverImageType = noteBookInfo.order;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		else
		{
			NotebookInfo notebookInfo = new NotebookInfo();
			notebookInfo.folderName = strTempTitleSetChange;
			notebookInfo.order = nCoverImageType;
			notebookInfo.createdTime = newModifiedTime;

			try {
				NotebookXml.saveNotebook(strNotebookDataPath, notebookInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 6 : 사용자 지정 커버 이미지
		if (nCoverImageType == 6)
		{
			String strCoverImagePath = DioNotePlusApp.b + "/" + strTempTitleSetChange + "/cover/cover_image.jpg";

			if (!new File(strCoverImagePath).exists())
			{
				nCoverImageType = 0;
			}
		}

		String evernoteId = mUsername + "/" + guid + "/" + Long.toString(newModifiedTime);					

		String evernoteIds = mNotebookDataManager.getEvernoteId(nNotebookId);

		String uniqueEvernoteId = Utils.buildSyncInfoString(evernoteIds, evernoteId, mUsername);				

		mNotebookDataManager.updateNotebookFields(nNotebookId, 
				uniqueEvernoteId, 
				null, 
				null, 
				-1, 
				newModifiedTime, 
				strTempTitleSetChange, 
				nCoverImageType, 
				0);		
	}

	/**
	 * Reconciles the memos of one notebook pair, using the notes in mAllNoteList whose notebook
	 * guid matches. Each web note linked to a device memo is decided by last sync, device modified
	 * and web updated times; web-only notes are downloaded; linked device memos missing on the web
	 * are deleted locally when unchanged and uploaded when edited; unlinked device memos are
	 * uploaded. Returns false only after a transport failure; other failures are reported and the
	 * loop goes on.
	 */
	private boolean allMemoInNotebookSyncProcess(MemoSyncCallback syncCallback, 
			String stackNotebook, 
			int nNotebookId, 
			String strNotebookCoverTitle,
			boolean bIsNewNotebook,
			boolean bIsIncludeIndex)
	{
		// bIsNewNotebook decides whether uploads attach the memo index, and bIsIncludeIndex
		// whether downloads read it.
		HashMap<String, MemoInfo> devSyncMap = new HashMap<String, MemoInfo>();
		ArrayList<MemoInfo> devNonSyncList = new ArrayList<MemoInfo>();

		// Without a positive id no device memos are loaded, so every web note of the notebook is
		// treated as web-only.
		if (nNotebookId > 0)
		{			
			setDevMemoDataStructureInNotebook(nNotebookId, devSyncMap, devNonSyncList);
		}

		Iterator<Note> iterator = mAllNoteList.iterator();		

		while (iterator.hasNext())
		{
			Note note = iterator.next();

			if (note.getNotebookGuid().equals(stackNotebook) == false)
			{
				continue;
			}

			// Every note of this notebook is handled here, the NotebookDataNote included;
			// downloadMemo counts the data note as done without creating a memo.
			String strNoteGuid = note.getGuid();
			String strNoteTitle = note.getTitle();

			if (devSyncMap.containsKey(strNoteGuid))
			{
				MemoInfo devNoteInfo = devSyncMap.get(strNoteGuid);

				devSyncMap.remove(strNoteGuid);

				long lastSyncTime = devNoteInfo.createdTime;
				long devModifiedTime = devNoteInfo.modifiedTime;

				long webModifiedTime = note.getUpdated();

				// Same rule as for notebooks: unedited since the last sync means download only
				// when the web is newer; edited means the newer side wins. Example: sync 1000,
				// device 1500, web 2000 downloads, while web 1200 uploads.
				if (devNoteInfo.isDeleted == false)	
				{
					if (lastSyncTime >= devModifiedTime)
					{
						// update 사용자가 수정하지 않았습니다.
						if (webModifiedTime <= lastSyncTime)
						{
							continue;
						}

						// web 에서 변경된 경우 다이오넷으로 update
						if (downloadMemoForUpdate(syncCallback, devNoteInfo, note, nNotebookId, strNotebookCoverTitle))
						{
							continue;
						}
						else
						{
							mIsErrorSync = true;
							if (mIsPoolTimeoutException)
							{
								return false;
							}
							else
							{
								String strError = mContext.getString(R.string.error_sync);	
								syncCallback.occurSyncError(strError);
								continue;
							}
						}
					}
					else
					{
						if (webModifiedTime > devModifiedTime)
						{
							if (downloadMemoForUpdate(syncCallback, devNoteInfo, note, nNotebookId, strNotebookCoverTitle))
							{
								continue;
							}
							else
							{
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									return false;
								}
								else
								{
									String strError = mContext.getString(R.string.error_sync);	
									syncCallback.occurSyncError(strError);
									continue;
								}
							}
						}
						else
						{
							// 다이오넷에서 변경된 경우 웹으로 update
							if (uploadMemo(syncCallback, devNoteInfo, note, strNotebookCoverTitle, stackNotebook, false))
							{
								continue;
							}
							else
							{
								// The upload paths report their own errors, so only the run flag
								// is set before moving on.
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									return false;
								}
								else
								{
									continue;
								}
							}
						}
					}
				}
				else
				{
					// Deleted on the device: a deletion not newer than the last sync is skipped; a
					// newer web edit restores the memo; otherwise the note is deleted on the web
					// and the memo purged locally.
					if (lastSyncTime >= devModifiedTime)
					{
						continue;
					} 
					else
					{
						if (webModifiedTime > devModifiedTime)
						{
							if (downloadMemoForUpdate(syncCallback, devNoteInfo, note, nNotebookId, strNotebookCoverTitle))
							{
								continue;
							}
							else
							{
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									return false;
								}
								else
								{
									String strError = mContext.getString(R.string.error_sync);	
									syncCallback.occurSyncError(strError);
									continue;
								}
							}
						}
						else
						{
							// The web deletion comes first, and the device memo is purged only
							// when it succeeded.
							if (deleteMemoInWeb(note.getGuid()))
							{
								deleteMemoInDev(devNoteInfo);
								continue;
							}
							else
							{
								mIsErrorSync = true;
								if (mIsPoolTimeoutException)
								{
									return false;
								}
								else
								{
									String strError = mContext.getString(R.string.error_sync);	
									syncCallback.occurSyncError(strError);
									continue;
								}
							}
						}
					}
				}
			}
			else
			{	
				// 웹에만 존재하는 메모
				if (downloadMemo(syncCallback, note, nNotebookId, strNotebookCoverTitle, strNoteTitle, bIsIncludeIndex))
				{
					continue;
				}
				else
				{
					mIsErrorSync = true;
					if (mIsPoolTimeoutException)
					{
						return false;
					}
					else
					{
						String strError = mContext.getString(R.string.error_sync);	
						syncCallback.occurSyncError(strError);
						continue;
					}
				}
			}
		}

		// 웹에 없는 건 다 업로드 or 다이오넷에서 삭제	

		Iterator<Map.Entry<String, MemoInfo>> devIter = devSyncMap.entrySet().iterator();

		// Linked memos still in the map were not found on the web: unedited ones are deleted
		// locally, edited ones are uploaded as new notes, and device-deleted ones are purged.
		while (devIter.hasNext())
		{
			MemoInfo devNoteInfo = devIter.next().getValue();

			long lastSyncTime = devNoteInfo.createdTime;
			long devModifiedTime = devNoteInfo.modifiedTime;

			if (devNoteInfo.isDeleted == false)
			{
				if (lastSyncTime >= devModifiedTime)
				{
					// Unedited and gone from the web means it was deleted there, so the device
					// copy follows.
					deleteMemoInDev(devNoteInfo);
				}
				else
				{
					if (uploadMemo(syncCallback, devNoteInfo, null, strNotebookCoverTitle, stackNotebook, bIsNewNotebook))
					{
						continue;
					}
					else
					{
						if (mIsPoolTimeoutException)
						{
							return false;
						}
					}
				}
			}
			else
			{
				deleteMemoInDev(devNoteInfo);
			}
		}

		// Unlinked memos flagged deleted are left untouched.
		Iterator<MemoInfo> devNewIter = devNonSyncList.iterator();

		while (devNewIter.hasNext())
		{
			MemoInfo devNoteInfo = devNewIter.next();

			if (devNoteInfo.isDeleted == false)
			{
				if (uploadMemo(syncCallback, devNoteInfo, null, strNotebookCoverTitle, stackNotebook, bIsNewNotebook))
				{
					continue;
				}
				else
				{
					if (mIsPoolTimeoutException)
					{
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Uploads one device memo and links it to the returned note guid and update time. Sketch memos
	 * are zipped from their drawings folder with the preview copied in and sent with the
	 * thumbnail, and the zip is removed afterwards; other memos are exported to ENML and sent with
	 * a copy of their .dat file when they have ink. Returns false only after a zip failure, a
	 * missing zip or a transport error; other upload failures set the run flag and return true.
	 */
	private boolean uploadMemo(MemoSyncCallback syncCallback, 
			MemoInfo devMemoInfo, 
			Note workingNote, 
			String strNotebookCoverTitle, 
			String stackNotebook,
			boolean bIsIncludeIndex)
	{
		int nIndex = devMemoInfo.memoId;
		int nMemoType = devMemoInfo.memoType;
		String strMemoTitle = devMemoInfo.title;
		int nMemoIndex =  devMemoInfo.memoIndex;

		if (nMemoType == MemoType.SKETCH_MEMO.ordinal())
		{
			String strPrdDirSrc = DioNotePlusApp.b + "/" + strNotebookCoverTitle + "/drawings/" + strMemoTitle;
			String strPrdPath = DioNotePlusApp.d + "/sync/" + strMemoTitle + ".diocanvas";

			String srcThumbnail = Utils.makeThumbImagePath(strNotebookCoverTitle, strMemoTitle);
			String strPrdPreviewPath = Utils.makePreviewImagePath(strNotebookCoverTitle, strMemoTitle);

			String strPreviewFileName = strPrdPreviewPath.substring(strPrdPreviewPath.lastIndexOf("/") + 1);

			String srcPreviewFilePathPath = strPrdDirSrc + "/" +  strPreviewFileName;

			// The preview is copied into the drawings folder only for the zip, and removed again
			// after zipping whether or not it succeeded.
			FileUtils.copyFile(strPrdPreviewPath, srcPreviewFilePathPath);

			try {
				ZipUtils.zipFolderReplacing(strPrdDirSrc, strPrdPath);
			} catch (Exception e) {
				e.printStackTrace();

				FileUtils.deleteRecursive(srcPreviewFilePathPath);

				mIsErrorSync = true;
				String strError = mContext.getString(R.string.error_sync);	
				syncCallback.occurSyncError(strError);
				return false;
			}

			FileUtils.deleteRecursive(srcPreviewFilePathPath);

			ArrayList<String> lstOfAllPaths = new ArrayList<String>();

			if (new File(srcThumbnail).exists()) { lstOfAllPaths.add(srcThumbnail); }

			if (!new File(strPrdPath).exists()) 
			{
				String strError = mContext.getString(R.string.error_sync);	
				syncCallback.occurSyncError(strError);

				mIsErrorSync = true;
				return false; 
			}
			else
			{
				lstOfAllPaths.add(strPrdPath);
			}

			Note note = uploadFile(syncCallback, 
					workingNote, 
					stackNotebook, 
					lstOfAllPaths.toArray(new String[lstOfAllPaths.size()]),
					strMemoTitle,
					nMemoIndex,
					false,
					null,
					bIsIncludeIndex);

			// The zip is deleted whether or not the upload succeeded.
			FileUtils.deleteRecursive(strPrdPath);

			if (note != null)
			{
				String strGuid = note.getGuid();
				long updatedTime = note.getUpdated();

				mMemoDataManager.updateEvernoteLink(nIndex, 
						mUsername, 
						strGuid, 
						updatedTime);
			}
			else
			{
				mIsErrorSync = true;

				if (mIsPoolTimeoutException)
				{
					return false;
				}
			}
		}
		else
		{
			String strInkPath = DioNotePlusApp.b + "/" + strNotebookCoverTitle + "/memos/" + strMemoTitle + ".dat";

			String strEnmlInkText = mHtmlConvertManager.exportNoteHtml(nIndex);

			// inkCount reflects the export just made, so it is read after exportNoteHtml; zero ink
			// sends only the ENML text without the memo file.
			boolean bIsDrawingOnly = (mHtmlConvertManager.inkCount <= 0) ? true : false;

			String srcFileFolder = DioNotePlusApp.d;
			String targetFilePath = srcFileFolder + "/" + strMemoTitle + ".diomemo";

			Note note = uploadMemoData(syncCallback, 
					workingNote, 
					stackNotebook, 
					strMemoTitle,
					nMemoIndex, 
					strEnmlInkText, 
					strInkPath, 
					targetFilePath, 
					bIsDrawingOnly,
					bIsIncludeIndex);

			if (note != null)
			{
				String strGuid = note.getGuid();
				long updatedTime = note.getUpdated();

				mMemoDataManager.updateEvernoteLink(nIndex, 
						mUsername, 
						strGuid, 
						updatedTime);
			}
			else
			{
				// An ENML rejection already showed its own message and is not counted as a run
				// error.
				if (!mIsInvalidENML) { mIsErrorSync = true; }

				if (mIsPoolTimeoutException)
				{
					return false;
				}
			}
		}		

		return true;
	}

	/**
	 * Copies the ink file to the target path and uploads the converted text, attaching the copy
	 * only when the memo has ink; the copy is made in both cases. The int passed on as contentType
	 * is the memo index given by uploadMemo.
	 */
	private Note uploadMemoData(MemoSyncCallback syncCallback, 
			Note workingNote, 
			String targetNotebookGuid, 
			String strMemoTitle, 
			int nMemoType, 
			String strEnmlInkText, 
			String strInkPath, 
			String targeFilePath, 
			boolean bIsDrawingOnly,
			boolean bIsIncludeIndex)
	{
		FileUtils.createPath(targeFilePath, true, false);

		FileUtils.copyFile(strInkPath, targeFilePath);

		String strPrdPath = null;

		if (!bIsDrawingOnly)
		{
			strPrdPath = targeFilePath;
		}

		Note note = uploadFile(syncCallback, 
				workingNote, 
				targetNotebookGuid, 
				(strPrdPath != null) ? new String[]{strPrdPath} : null, 
						strMemoTitle,
						nMemoType,
						false, 
						strEnmlInkText,
						bIsIncludeIndex);

		return note;
	}

	/**
	 * Creates a new device memo from a web-only note. The first .diocanvas or .diomemo resource is
	 * the memo data and the first .png the thumbnail; a note without resources is converted from
	 * its ENML text. A note with resources but no memo file returns true only when it is the data
	 * note. The memo gets a new title from nextMemoTitle and a row holding this account's sync
	 * entry, and the notebook's sync record is restamped. Any exception returns false.
	 */
	private boolean downloadMemo(MemoSyncCallback syncCallback, 
			Note webNote,
			int nNotebookId, 
			String strNotebookCoverTitle, 
			String strRcMemoTitle,
			boolean bIsIncludeIndex)
	{
		String strNotebookDir = DioNotePlusApp.b + "/" + strNotebookCoverTitle;
		String strDrawingsDir = strNotebookDir + "/drawings";
		String strImagesDir = strNotebookDir + "/images";
		String strMemosDir = strNotebookDir + "/memos";

		String strNoteGuid = webNote.getGuid();

		String sMemoGuid = null;
		String strThumbImageGuid = null;

		int nDataType;

		List<Resource> rcList = webNote.getResources();

		if (rcList != null)
		{
			nDataType = INK_MEMO;

			Iterator<Resource> rcIter = rcList.iterator();			

			while (rcIter.hasNext())
			{
				Resource rc = rcIter.next();

				ResourceAttributes rcAttributes = rc.getAttributes();

				if (rcAttributes == null)
				{
					continue;
				}

				String strRcFileName = rcAttributes.getFileName();

				if (strRcFileName == null)
				{
					continue;
				}

				if (strRcFileName.endsWith(".diocanvas") && sMemoGuid == null)
				{
					sMemoGuid = rc.getGuid();
					nDataType = CANVAS_MEMO;
				} 
				else if (strRcFileName.endsWith(".diomemo") && sMemoGuid == null)
				{
					sMemoGuid = rc.getGuid();
					nDataType = INK_MEMO;
				}
				else if (strRcFileName.endsWith(".png") && strThumbImageGuid == null)
				{
					strThumbImageGuid = rc.getGuid();
				}

				if (sMemoGuid != null && strThumbImageGuid != null) { break; }
			}

			if (sMemoGuid == null)
			{
				// Notes with resources but no memo data are accepted only when they are the
				// notebook's data note, which holds no memo.
				return webNote.getTitle().equals("NotebookDataNote");
			}
		}
		else
		{
			nDataType = TEXTMEMO_EVERNOTE;
		}

		try {
			byte[] data = null;

			if (sMemoGuid != null) 
			{
				data = mNoteStore.getService().getResourceData(mAuthToken, sMemoGuid);

				if (data == null)
				{
					return false;
				}
			}

			String strMemoTitle;

			switch(nDataType) {

			case INK_MEMO:
			{
				// The web title names a scratch file under DioNotePlusApp.d, and its canonical
				// path must lie inside that folder. Example: a title ../a resolves next to the
				// folder rather than in it, so the method returns false before writing.
				File fileMemo = new File(DioNotePlusApp.d + "/" + strRcMemoTitle);

				if (!isInsideDirectory(new File(DioNotePlusApp.d + "/"), fileMemo))
				{
					return false;
				}

				FileOutputStream outdata = new FileOutputStream(fileMemo);

				try
				{
					outdata.write(data);
					outdata.close();
				}
				catch(Exception e)
				{
					outdata.close();
					e.printStackTrace();
				}

				String savePath = fileMemo.getAbsolutePath();

				if (!new File(strMemosDir).isDirectory()) 
				{
					FileUtils.createPath(strMemosDir, false, false);
				}

				// A new title comes from the notebook's sequence; the web title only named the
				// scratch file.
				strMemoTitle = mMemoDataManager.nextMemoTitle(nNotebookId);

				String savedFilePath = Utils.makeSavedFilePath(strNotebookCoverTitle, strMemoTitle);

				MemoContent content = FileUtils.readRecordFile(savePath);

				if (content == null)
				{
					return false;
				}

				// The scratch file is deleted once read; the memo is written again at its saved
				// path below.
				FileUtils.deleteRecursive(savePath);

				// The record is decoded, and NoteConverter merges its items with the note's ENML
				// content, so the saved canvas combines both.
				EditState state = CanvasCodec.decodeCanvas(content.data);

				if (state == null)
				{
					return false;
				}

				String strNoteContent = mNoteStore.getService().getNoteContent(mAuthToken, strNoteGuid);

				NoteElements es = NoteConverter.convert(strNoteContent, state.items);

				state.items = es.build().toItems();

				FileUtils.writeRecordFile(content.penWidth, 
						content.fontSize, 
						CanvasCodec.encodeCanvas(state), 
						savedFilePath);								

				makeImageFile(state, strImagesDir, strNotebookCoverTitle, strMemoTitle);
				break;
			}

			case CANVAS_MEMO:
			{
				if (!new File(strDrawingsDir).isDirectory()) 
				{
					FileUtils.createPath(strDrawingsDir, false, false);
				}

				strMemoTitle = mMemoDataManager.nextMemoTitle(nNotebookId);

				String dirPath = strDrawingsDir + "/" + strMemoTitle;

				// When a folder for the new title already exists, one more title is requested
				// before writing.
				if (new File(dirPath).isDirectory())
				{
					strMemoTitle = mMemoDataManager.nextMemoTitle(nNotebookId);
					dirPath = strDrawingsDir + "/" + strMemoTitle;
				}

				// The zip is written next to the target as its name plus _tmp, unzipped into the
				// target folder, and the temporary file is then deleted.
				File recordFile = new File(dirPath + "_tmp");

				FileOutputStream outdata = new FileOutputStream(recordFile);

				try
				{
					outdata.write(data);
				}
				finally
				{
					outdata.close();
				}

				File fileDioCanvas = new File(dirPath);

				if (recordFile.isFile()) {
					ZipUtils.unzip(recordFile, fileDioCanvas);
					FileUtils.deleteRecursive(recordFile.getAbsolutePath());
				} 
				else 
				{
					return false;
				}

				if (fileDioCanvas.isDirectory()) 
				{							
					File tempPreviewFile = FileUtils.findFileWithSuffix(fileDioCanvas, PREVIEW_ENDSWITH);
					if (tempPreviewFile != null) 
					{
						if (!new File(strImagesDir).isDirectory()) 
						{
							FileUtils.createPath(strImagesDir, false, false);
						}

						tempPreviewFile.renameTo(new File(Utils.makePreviewImagePath(strNotebookCoverTitle, strMemoTitle)));
					}

					if (!new File(strMemosDir).isDirectory()) 
					{
						FileUtils.createPath(strMemosDir, false, false);
					}

					FileUtils.createPath(Utils.makeSavedFilePath(strNotebookCoverTitle, strMemoTitle), true, true);

					if (strThumbImageGuid != null)
					{
						byte[] thumbData = mNoteStore.getService().getResourceData(mAuthToken, strThumbImageGuid);

						if (thumbData == null)
						{
							return false;
						}

						if (!new File(strImagesDir).isDirectory()) 
						{
							FileUtils.createPath(strImagesDir, false, false);
						}

						String thumbImagePath = Utils.makeThumbImagePath(strNotebookCoverTitle, strMemoTitle);
						File fileThumbImage = new File(thumbImagePath);

						FileOutputStream thumbOut = new FileOutputStream(fileThumbImage);
						try
						{
							thumbOut.write(thumbData);
						}
						finally
						{
							thumbOut.close();
						}
					}
				} 
				else 
				{
					return false;
				}
				break;
			}

			case TEXTMEMO_EVERNOTE:
			{
				String strNoteContent = mNoteStore.getService().getNoteContent(mAuthToken, strNoteGuid);

				NoteElements es = NoteConverter.convert(strNoteContent, null);

				if (!new File(strMemosDir).isDirectory()) 
				{
					FileUtils.createPath(strMemosDir, false, false);
				}

				strMemoTitle = mMemoDataManager.nextMemoTitle(nNotebookId);

				String savedFilePath = Utils.makeSavedFilePath(strNotebookCoverTitle, strMemoTitle);

				EditState state = new EditState();
				state.textOnly = true;
				state.paragraph = new CharStyle();

				// Text notes become a text-only state whose items are the converted ENML elements,
				// saved with pen width and font size 0.
				ArrayList items = new ArrayList();

				for (int i = 0; i < es.size(); i++)
				{
					items.add(es.get(i));
				}

				state.items = items;

				FileUtils.writeRecordFile(0, 
						0, 
						CanvasCodec.encodeCanvas(state), 
						savedFilePath);

				makeImageFile(state, strImagesDir, strNotebookCoverTitle, strMemoTitle);
				break;
			}

			default:
				strMemoTitle = strRcMemoTitle;
				break;
			}								

			long newModifiedTime = getCurrentTimeForSync();

			// Only canvas downloads become sketch memos; ink and plain-text notes are stored as
			// ink-text memos.
			int nMemoType = (nDataType == CANVAS_MEMO) ? MemoType.SKETCH_MEMO.ordinal() : MemoType.INK_TEXT_MEMO.ordinal();

			String evernoteId = mUsername + "/" + strNoteGuid + "/" + Long.toString(newModifiedTime);

			int nIndex = -1;

			// The index is the note attribute text written at upload; missing or unparsable text
			// leaves -1.
			if (bIsIncludeIndex == true)
			{
				NoteAttributes nAttributes = webNote.getAttributes();
				if (nAttributes != null)
				{
					String strIndex = nAttributes.a();

					if (strIndex != null && !strIndex.isEmpty())
					{
						try
						{
							nIndex = Integer.parseInt(strIndex);
						}
						catch (Exception e) { }
					}
				}
			}

			// Created time, modified time and the sync entry share one rounded-up time, so the
			// next run sees the memo as unedited since this sync.
			mMemoDataManager.insertMemoDetailed(nNotebookId, 
					strMemoTitle, 
					nIndex, 
					newModifiedTime,
					newModifiedTime, 
					nMemoType,
					evernoteId,
					(nDataType == MemoType.SKETCH_MEMO.ordinal()) ? 1 : -1,
					strNotebookCoverTitle,
					null);

			mNotebookDataManager.updateSyncRecord(nNotebookId, mUsername, "", newModifiedTime);

			InkSearchUtils.syncNotebookMemos(mMemoDataManager, strNotebookCoverTitle);

			return true;
		} 
		catch (EDAMUserException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (EDAMSystemException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (EDAMNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (TException e) 
		{

			mIsPoolTimeoutException = true;

			e.printStackTrace();
			return false;
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renders the edit state at display width and edit height, then writes a scaled thumbnail and
	 * a full-size preview as PNG, creating the images folder when needed. The bitmap is recycled
	 * at the end; an error after the thumbnail file is opened closes the stream and is only
	 * printed, while failing to open that file throws to the caller.
	 */
	private void makeImageFile(EditState state, String strImagePath, String coverTitle, String memoTitle) throws IOException
	{
		new CanvasCodec();

		File fileImageFolder = new File(strImagePath);

		if (!fileImageFolder.isDirectory()) 
		{
			FileUtils.createPath(strImagePath, false, false);
		}

		final boolean KEEP_MARGIN = true;

		Bitmap bitmap = CanvasCodec.renderCanvasExact(mContext,
				Utils.getDisplayWidth(mContext),
				Utils.tempGetEditHeight(mContext),
				state,
				KEEP_MARGIN);

		String thumbImagePath = Utils.makeThumbImagePath(coverTitle, memoTitle);
		String previewImagePath = Utils.makePreviewImagePath(coverTitle, memoTitle);

		FileOutputStream outdata = null;

		File fileThumbImage = new File(thumbImagePath);

		outdata = new FileOutputStream(fileThumbImage);

		try
		{
			outdata.write(CanvasCodec.encodePngFull(FileUtils.scaleBitmap(bitmap)));
			outdata.close();

			File filePreviewImage = new File(previewImagePath);

			outdata = new FileOutputStream(filePreviewImage);
			outdata.write(CanvasCodec.encodePngFull(bitmap));
			outdata.close();									
		}
		catch (Exception e) 
		{
			outdata.close();
			e.printStackTrace();
		}

		if (bitmap != null && !bitmap.isRecycled()) 
		{
			bitmap.recycle();
		}
	}

	/**
	 * Overwrites an existing device memo from its linked web note, keeping the memo's title.
	 * Unlike downloadMemo, a resource counts as memo data only when it matches the stored memo
	 * type, .diocanvas for sketch and .diomemo for ink-text memos; a note with resources but no
	 * matching file returns false. Afterwards link, modified time and notebook record share one
	 * time, and a memo deleted on the device is undeleted.
	 */
	private boolean downloadMemoForUpdate(MemoSyncCallback syncCallback, 
			MemoInfo devMemoInfo, 
			Note webNote, 
			int nNotebookId, 
			String strNotebookCoverTitle)
	{
		String strNotebookDir = DioNotePlusApp.b + "/" + strNotebookCoverTitle;
		String strDrawingsDir = strNotebookDir + "/drawings";
		String strImagesDir = strNotebookDir + "/images";
		String strMemosDir = strNotebookDir + "/memos";

		String sMemoGuid = webNote.getGuid();

		int nMemoId = devMemoInfo.memoId;
		int nFileTypeFromTitle = devMemoInfo.memoType;
		String strRcMemoTitle = devMemoInfo.title;

		String strMemoGuid = null;
		String strThumbImageGuid = null;
		int nDataType;

		List<Resource> rcList = webNote.getResources();

		if (rcList != null)
		{
			nDataType = INK_MEMO;

			Iterator<Resource> rcIter = rcList.iterator();			

			while (rcIter.hasNext())
			{
				Resource rc = rcIter.next();

				ResourceAttributes rcAttributes = rc.getAttributes();

				if (rcAttributes == null)
				{
					continue;
				}

				String strRcFileName = rcAttributes.getFileName();

				if (strRcFileName == null)
				{
					continue;
				}

				if (strRcFileName.endsWith(".diocanvas") && 
						nFileTypeFromTitle == MemoType.SKETCH_MEMO.ordinal() &&
						strMemoGuid == null)
				{
					strMemoGuid = rc.getGuid();
					nDataType = CANVAS_MEMO;
				} 
				else if (strRcFileName.endsWith(".diomemo") && 
						nFileTypeFromTitle == MemoType.INK_TEXT_MEMO.ordinal() &&
						strMemoGuid == null)
				{
					strMemoGuid = rc.getGuid();
					nDataType = INK_MEMO;
				}
				else if (strRcFileName.endsWith(".png") && strThumbImageGuid == null)
				{
					strThumbImageGuid = rc.getGuid();
				}

				if (strMemoGuid != null && strThumbImageGuid != null) { break; }
			}

			if (strMemoGuid == null)
			{
				return false;
			}
		}
		else
		{
			nDataType = TEXTMEMO_EVERNOTE;
		}

		try {
			byte[] data = null;

			if (strMemoGuid != null) 
			{
				data = mNoteStore.getService().getResourceData(mAuthToken, strMemoGuid);

				if (data == null)
				{
					return false;
				}
			}

			switch(nDataType) {

			case INK_MEMO:
			{
				// The scratch file is named after the existing memo title, under DioNotePlusApp.d.
				File fileMemo = new File(DioNotePlusApp.d + "/" + strRcMemoTitle);
				FileOutputStream outdata = new FileOutputStream(fileMemo);

				try
				{
					outdata.write(data);
					outdata.close();
				}
				catch(Exception e)
				{
					outdata.close();
					e.printStackTrace();
				}

				String savePath = fileMemo.getAbsolutePath();

				if (!new File(strMemosDir).isDirectory()) 
				{
					FileUtils.createPath(strMemosDir, false, false);
				}

				String savedFilePath = Utils.makeSavedFilePath(strNotebookCoverTitle, strRcMemoTitle);

				MemoContent content = FileUtils.readRecordFile(savePath);

				if (content == null)
				{
					return false;
				}

				FileUtils.deleteRecursive(savePath);

				EditState state = CanvasCodec.decodeCanvas(content.data);

				if (state == null)
				{
					return false;
				}

				String strNoteContent = mNoteStore.getService().getNoteContent(mAuthToken, sMemoGuid);

				NoteElements es = NoteConverter.convert(strNoteContent, state.items);

				state.items = es.build().toItems();

				FileUtils.writeRecordFile(content.penWidth, 
						content.fontSize, 
						CanvasCodec.encodeCanvas(state), 
						savedFilePath);								

				makeImageFile(state, strImagesDir, strNotebookCoverTitle, strRcMemoTitle);
				break;
			}

			case CANVAS_MEMO:
			{
				if (!new File(strDrawingsDir).isDirectory()) 
				{
					FileUtils.createPath(strDrawingsDir, false, false);
				}

				// The drawings folder for the existing title is rebuilt from the zip.
				String strPrdRootDir = strDrawingsDir + "/" + strRcMemoTitle;

				// 이미 Drawings 폴더에 있는 경우 삭제.
				FileUtils.deleteRecursive(strPrdRootDir);

				File recordFile = new File(strPrdRootDir + "_tmp");

				FileOutputStream outdata = new FileOutputStream(recordFile);

				try
				{
					outdata.write(data);
				}
				finally
				{
					outdata.close();
				}

				File fileDioCanvas = new File(strPrdRootDir);

				if (recordFile.isFile()) {
					ZipUtils.unzip(recordFile, fileDioCanvas);
					FileUtils.deleteRecursive(recordFile.getAbsolutePath());
				} 
				else 
				{
					return false;
				}

				if (fileDioCanvas.isDirectory()) 
				{							
					File tempPreviewFile = FileUtils.findFileWithSuffix(fileDioCanvas, PREVIEW_ENDSWITH);
					if (tempPreviewFile != null) 
					{
						if (!new File(strImagesDir).isDirectory()) 
						{
							FileUtils.createPath(strImagesDir, false, false);
						}

						tempPreviewFile.renameTo(new File(Utils.makePreviewImagePath(strNotebookCoverTitle, strRcMemoTitle)));
					}

					if (!new File(strMemosDir).isDirectory()) 
					{
						FileUtils.createPath(strMemosDir, false, false);
					}

					// The saved-file path is created only when no file exists there, so an
					// existing one is kept.
					String savedFilePath = Utils.makeSavedFilePath(strNotebookCoverTitle, strRcMemoTitle);								
					File testFile = new File(savedFilePath);
					if (!testFile.isFile()) 
					{
						FileUtils.createPath(savedFilePath, true, true);
					}

					if (strThumbImageGuid != null)
					{
						byte[] thumbData = mNoteStore.getService().getResourceData(mAuthToken, strThumbImageGuid);

						if (thumbData == null)
						{
							return false;
						}

						if (!new File(strImagesDir).isDirectory()) 
						{
							FileUtils.createPath(strImagesDir, false, false);
						}

						String thumbImagePath = Utils.makeThumbImagePath(strNotebookCoverTitle, strRcMemoTitle);
						File fileThumbImage = new File(thumbImagePath);

						FileOutputStream thumbOut = new FileOutputStream(fileThumbImage);
						try
						{
							thumbOut.write(thumbData);
						}
						finally
						{
							thumbOut.close();
						}
					}
				} 
				else 
				{
					return false;
				}
				break;
			}

			case TEXTMEMO_EVERNOTE:
			{
				String strNoteContent = mNoteStore.getService().getNoteContent(mAuthToken, sMemoGuid);

				NoteElements es = NoteConverter.convert(strNoteContent, null);

				if (!new File(strMemosDir).isDirectory()) 
				{
					FileUtils.createPath(strMemosDir, false, false);
				}

				String savedFilePath = Utils.makeSavedFilePath(strNotebookCoverTitle, strRcMemoTitle);

				EditState state = new EditState();
				state.textOnly = true;
				state.paragraph = new CharStyle();

				ArrayList items = new ArrayList();

				for (int i = 0; i < es.size(); i++)
				{
					items.add(es.get(i));
				}

				state.items = items;

				FileUtils.writeRecordFile(0, 
						0, 
						CanvasCodec.encodeCanvas(state), 
						savedFilePath);

				makeImageFile(state, strImagesDir, strNotebookCoverTitle, strRcMemoTitle);
				break;
			}

			default:
				break;
			}								

			// One time value is used for the link, the memo's modified time and the notebook
			// record, so the next run sees the memo as unedited since this sync.
			long newModified = getCurrentTimeForSync();

			mMemoDataManager.updateEvernoteLink(nMemoId, 
					mUsername, 
					sMemoGuid, 
					newModified);

			mMemoDataManager.updateModifiedTime(nMemoId, 
					newModified);

			mNotebookDataManager.updateSyncRecord(nNotebookId, mUsername, "", newModified);

			// A web edit newer than a device deletion brings the memo back: its deleted flag is
			// cleared and the notebook's cover index updated.
			if (devMemoInfo.isDeleted == true)
			{
				mMemoDataManager.updateDeletedFlag(nMemoId, 0);
				mMemoDataManager.updateCoverIndex(nNotebookId);
			}						

			InkSearchUtils.syncNotebookMemos(mMemoDataManager, strNotebookCoverTitle);

			return true;
		} 
		catch (EDAMUserException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (EDAMSystemException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (EDAMNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (TException e) 
		{

			mIsPoolTimeoutException = true;

			e.printStackTrace();
			return false;
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes one web note by guid; returns false for an empty guid or any error, setting the
	 * transport flag on TException.
	 */
	private boolean deleteMemoInWeb(String sMemoGuid)
	{
		boolean result = true;

		if (sMemoGuid == null || sMemoGuid.isEmpty())
		{
			result = false;
			return result;
		}

		try
		{
			mNoteStore.getService().deleteNote(mAuthToken, sMemoGuid);
		}
		catch (EDAMUserException e) {
			e.printStackTrace();
			result = false;
		} catch (EDAMSystemException e) {
			e.printStackTrace();
			result = false;
		} catch (EDAMNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (TException e) {

			mIsPoolTimeoutException = true;

			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Purges a device memo: strips this account's sync entry, deletes its preview, thumbnail and
	 * saved file, and for sketch memos the drawings folder, then deletes the row. bIsNotSync is
	 * true when no sync entry remains after stripping, so no other account still links the memo.
	 */
	private void deleteMemoInDev(MemoInfo devMemoInfo)
	{
		int nMemoId = devMemoInfo.memoId;

		String evernoteIds = mMemoDataManager.getEvernoteId(nMemoId);

		boolean bIsNotSync = false;

		if (evernoteIds != null && evernoteIds.isEmpty() == false && !evernoteIds.equals("-1")) 
		{					
			StringBuffer sb = new StringBuffer();
			String[] tokens = evernoteIds.split("\n");					

			for (int i=0; i<tokens.length; i++) 
			{
				if (!Utils.isExistUserName(tokens[i], mUsername)) 
				{
					sb.append(tokens[i]);

					if (i < tokens.length-1) 
					{
						sb.append("\n");
					}
				}
			}

			if (sb.length() > 0) 
			{
				mMemoDataManager.setEvernoteId(nMemoId, sb.toString());
			} 
			else 
			{
				mMemoDataManager.setEvernoteId(nMemoId, "");
			}
		}

		String strMemoTitle = devMemoInfo.title;

		int coverIndex = mMemoDataManager.getNotebookId(nMemoId);					
		String notebookTitle = mMemoDataManager.getNotebookCoverTitle(coverIndex);				

		File prev = new File(Utils.makePreviewImagePath(notebookTitle, strMemoTitle));
		if (prev.exists()) 
		{
			prev.delete();
		}

		File thumb = new File(Utils.makeThumbImagePath(notebookTitle, strMemoTitle));
		if (thumb.exists()) 
		{
			thumb.delete();
		}

		File saved = new File(Utils.makeSavedFilePath(notebookTitle, strMemoTitle));
		if (saved.exists()) 
		{
			saved.delete();
		}

		if (devMemoInfo.memoType == MemoType.SKETCH_MEMO.ordinal())
		{
			File prdRootDir = new File(DioNotePlusApp.b + "/" + notebookTitle + "/drawings/" + strMemoTitle);
			if (prdRootDir.isDirectory())
			{
				// Files are deleted first because File.delete only removes an empty directory.
				File[] fileList = prdRootDir.listFiles();

				for (File subFile : fileList)
				{
					subFile.delete();
				}

				prdRootDir.delete();
			}
		}

		// Read again after stripping, so the flag reflects only the entries left for other
		// accounts.
		String evernoteId = mMemoDataManager.getEvernoteId(nMemoId);

		if (evernoteId == null || evernoteId.isEmpty() || evernoteId.split("\n").length <= 0) 
		{
			bIsNotSync = true;
		} 
		else 
		{
			bIsNotSync = false;
		}

		mMemoDataManager.deleteMemo(nMemoId, bIsNotSync);
	}

	private long getCurrentTime()
	{
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links; the separator suffix keeps a
	 * sibling such as /a/bc from passing as inside /a/b.
	 */
	private boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();

		return filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * Rounds the current time up to the next whole second, always strictly later than now.
	 * Example: 1234567 ms gives (1234 + 1) × 1000 = 1235000, and exactly 1234000 also gives
	 * 1235000.
	 */
	private long getCurrentTimeForSync()
	{
		Calendar cal = Calendar.getInstance();
		long timeMillis = cal.getTimeInMillis();

		return (((timeMillis/1000L)+1L)*1000L);
	}

	private boolean containsCaseInsensitive(ArrayList<String> list, String target) {
		for (String item : list) {
			if (item.equalsIgnoreCase(target)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Strips WEB_NOTEBOOK_PREFIX only when the title starts with it, ignoring case, and otherwise
	 * returns the title unchanged; null gives null. Example: the prefix in any letter case
	 * followed by Trip gives Trip.
	 */
	private String getExceptPrefixTitle(String strTitle)
	{
		if (strTitle == null) { return null; }

		String result = strTitle;

		String compSource = strTitle.toLowerCase(Locale.getDefault());
		String compTarget = WEB_NOTEBOOK_PREFIX.toLowerCase(Locale.getDefault());

		if (compSource.indexOf(compTarget) == 0)
		{
			result = strTitle.substring(WEB_NOTEBOOK_PREFIX.length());
		}

		return result;
	}

	/**
	 * Replaces characters in a title: apostrophes become backticks, and each of . / : * ? " < > |
	 * % # becomes a hyphen. Example: a.b/c? becomes a-b-c-. Null gives null.
	 */
	private String setChangeTitle(String strTitle)
	{
		String result = strTitle;

		if (result == null) { return null; }

		result = result.replaceAll("'", "`");
		result = result.replaceAll("\\.", "-");
		result = result.replaceAll("/", "-");
		result = result.replaceAll(":", "-");
		result = result.replaceAll("\\*", "-");
		result = result.replaceAll("\\?", "-");
		result = result.replaceAll("\"", "-");
		result = result.replaceAll("<", "-");
		result = result.replaceAll(">", "-");
		result = result.replaceAll("\\|", "-");
		result = result.replaceAll("%", "-");
		result = result.replaceAll("#", "-");

		return result;
	}

	/**
	 * True for non-null strings of at most 80 UTF-16 chars. Example: an 80-char name passes, an
	 * 81-char name fails.
	 */
	private boolean checkStringSize(String str)
	{
		boolean result = false;

		if (str == null) { return result; }

		if (str.length() <= 80)
		{
			result = true;
		}

		return result;
	}

	/**
	 * Returns false for null, for an empty string, for any listed punctuation or the WON_SIGN and
	 * YEN_SIGN characters, and for any surrogate pair such as an emoji. A pair is found as a low
	 * surrogate (DC00 to DFFF) right after a high one (D800 to DBFF); starting at index 1 lets
	 * each char look back one place.
	 */
	private boolean checkSpecialLetters(String str)
	{
		boolean bFlag = true;

		if (str == null) 
		{
			bFlag = false;
			return bFlag;
		}

		final char WON_SIGN = '\u20A9';
		final char YEN_SIGN = '\uFFE6';

		final String patternString = "[./:*?\"\\<>|%#'?" + new Character(WON_SIGN) + new Character(YEN_SIGN) + "]";
		Pattern ptn = Pattern.compile(patternString);

		if(str.toString().equals(""))
		{
			bFlag = false;
		}
		else
		{
			if(ptn.matcher(str).find())
			{
				bFlag = false;
			}
			else
			{		
				// 서로게이트 쌍(이모티콘 등)이 포함되어 있으면 사용할 수 없음.
				for(int i = 1; i<str.length();i++ )
				{
					char temp = str.charAt(i);
					if(temp >= 0xDC00 && temp <= 0xDFFF)
					{
						if(str.charAt(i-1) >= 0xD800 && str.charAt(i-1) <= 0xDBFF)
						{
							bFlag = false;
							break;
						}
					}
				}			
			}
		}

		return bFlag;
	}	

	/**
	 * Returns the first resource whose attribute file name equals the given name, skipping
	 * resources without attributes; null for a null list or no match.
	 */
	private Resource findResourceInWebNote(List webNoteResources, String strResourceName)
	{
		Resource result = null;

		if (webNoteResources == null)
		{
			return result;
		}

		Iterator iter = webNoteResources.iterator();

		while (iter.hasNext())
		{
			Resource rc = (Resource)iter.next();

			ResourceAttributes rcAttributes = rc.getAttributes();

			if (rcAttributes == null)
			{
				continue;
			}

			String strFileName = rcAttributes.getFileName();

			if (strFileName.equals(strResourceName))
			{
				result = rc;
				break;
			}
		}

		return result;
	}


	@Override
	public boolean getIsCancelSync() {
		return mIsCancelSync;
	}

	/**
	 * startSync never resets this flag itself, so after a cancel it stays set until false is
	 * passed here.
	 */
	@Override
	public void setIsCancelSync(boolean IsCancelSync) {
		mIsCancelSync = IsCancelSync;
	}

	/**
	 * Set by any failed step and reset at the start of startSync; when still set at the end, the
	 * callback receives sendSyncErrorList.
	 */
	private boolean mIsErrorSync = false;

	/**
	 * 업로드한 노트 내용이 ENML 검증에 실패한 경우 true.
	 */
	private boolean mIsInvalidENML = false;
}
