/*
 * Sync backend that reaches Google Docs through ClientLogin. login and connection authenticate,
 * which puts an authorization header on one shared transport, and login saves id, password, flag
 * and token to a per-target preference file. startSync finds or creates a "DioNote Sync" folder
 * and lists its subfolders. initAuthenticator must run before any mAuthenticator field is used,
 * because it builds that object. Feed fetches are tried up to four times with 200 ms pauses
 * between attempts.
 */
package com.cylazo.dionote.util.sync.memo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylazo.dionote.R;
import com.cylazo.dionote.util.sync.GoogleException;
import com.cylazo.dionote.util.sync.SyncType;
import com.cylazo.dionote.util.sync.memo.MemoSyncManager.MemoSyncCallback;
import com.quasario.util.FolderEntry;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.data.docs.v3.atom.GoogleDocumentsListAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApacheHttpTransport;
import unnamed.AtomDocumentParser;
import unnamed.ClientLoginAuthenticator;
import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.DocsFeedParser;
import unnamed.DocsUrl;
import unnamed.DocumentEntry;
import unnamed.DocumentFeed;
import unnamed.FileUtils;
import unnamed.GoogleAuthException;
import unnamed.MemoRecordStore;

public class MemoSyncGDrive implements IMemoSyncTarget {
	/**
	 * Shared by login, connection and both feed queries; its default authorization header carries
	 * the session for every request.
	 */
	private final GoogleTransport mTransport = new GoogleTransport();
	private ClientLoginAuthenticator mAuthenticator;
	
	private Context mContext;
	/**
	 * Static and reassigned by each constructor; every instance opens the same file, named by the
	 * target name followed by MEMO_SYNC_PREFERENCE.
	 */
	private static SharedPreferences mPref;

	private MemoRecordStore mMemoDataManager;
	private DioNoteRecordStore mNotebookDataManager;

	private boolean mIsCancelSync = false;
	private String mSyncTargetName;
	private String mRootFolderId;
	
	public MemoSyncGDrive(Context context){
		mContext = context;
		mSyncTargetName = SyncType.GoogleDrive.toString();
		mPref = mContext.getSharedPreferences(mSyncTargetName
				+ MemoSyncManager.MEMO_SYNC_PREFERENCE, Context.MODE_PRIVATE);

		// DB setting
		mNotebookDataManager = DioNoteRecordStoreHolder.getInstance(context);
		mMemoDataManager = MemoRecordStore.getInstance(context);
	}
	
	@Override
	public boolean login(String id, String pw) {
		boolean result = true;
		
		// Builds a fresh authenticator before id and password are set, since mAuthenticator is
		// null until this runs.
		initAuthenticator();
		mAuthenticator.username = id;
		mAuthenticator.password = pw;
		
		try {
			// authenticate makes the ClientLogin request and authorize writes the resulting header
			// into mTransport, which is why the token is read back from the transport next.
			mAuthenticator.authenticate().authorize(mTransport);
			
			String authToken = mTransport.defaultHeaders.authorization;
			
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(MemoSyncManager.MEMO_SYNC_PREF_ID, mAuthenticator.username);
			// Stored so connection can log in again later with the same credentials without asking
			// the user.
			editor.putString(MemoSyncManager.MEMO_SYNC_PREF_PW, mAuthenticator.password);
			editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, true);
			editor.putString(MemoSyncManager.MEMO_SYNC_PREF_AUTH, authToken);
			editor.commit();
			
		} catch (GoogleAuthException e) {
			e.printStackTrace();
			result = false;
		}catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	@Override
	public boolean checkToken(MemoSyncCallback callback) {
		boolean result = false;

		String token = mPref.getString(MemoSyncManager.MEMO_SYNC_PREF_AUTH, null);
		// A missing or empty token returns false without changing the logged-in flag.
		if (token != null && !token.isEmpty()) {
			initAuthenticator();
			// Success means a new ClientLogin with the stored id and password worked; the new
			// header replaces the stored token on the transport, while the preference keeps the
			// old token.
			if (connection(token)) {
				result = true;
			}else{
				// Only the flag is cleared; token and credentials stay in preferences.
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
				editor.commit();
			}
		}

		return result;
	}

	@Override
	public boolean logout() {
		// Called first so mAuthenticator exists even when login never ran in this instance.
		initAuthenticator();
		mTransport.defaultHeaders.authorization = "";
		mAuthenticator.username = "";
		mAuthenticator.password = "";
	
		SharedPreferences.Editor editor = mPref.edit();
		// Id and password become empty strings; the token key keeps its value.
		editor.putString(MemoSyncManager.MEMO_SYNC_PREF_ID, mAuthenticator.username);
		editor.putString(MemoSyncManager.MEMO_SYNC_PREF_PW, mAuthenticator.password);
		editor.putBoolean(MemoSyncManager.MEMO_SYNC_PREF_LOGINED, false);
		editor.commit();
		// Returns true in every case.
		return true;
	}
	
	@Override
	public boolean startSync(MemoSyncCallback callback) throws GoogleException {
		boolean result = false;

		// When storage is short the callback gets the error text and false is returned, which the
		// manager reports as HANDLER_SYNC_FAILED.
		if(FileUtils.hasEnoughStorage(3L)){
			// Network failures while finding or creating the folder reach the caller as
			// GoogleException.
			mRootFolderId = getBaseFolderId();
			
			// notebook
			List<DocumentEntry> notebook_list = getSubDocListEntry(mRootFolderId, true);
			// Null means no feed came back from any attempt.
			if (notebook_list == null) {
				throw new GoogleException();
			}
			// Each subfolder's title is only logged.
			for(int i = 0; i < notebook_list.size(); i++ ){
				String id = notebook_list.get(i).resourceId;
				Log.i("jdoe", "Notebook Title : " + notebook_list.get(i).title);
			}
			
			result = true;
		}else{
			callback.occurSyncError(mContext.getString(R.string.sdcard_memory_is_full));
		}
		return result;
	}
	
	/**
	 * Init Google Docs API Processing
	 */
	private void initAuthenticator() {
		mTransport.applicationName = "DioNote";
		mTransport.setVersionHeader("3");

		AtomDocumentParser parser = new AtomDocumentParser();
		parser.namespaceDictionary = GoogleDocumentsListAtom.NAMESPACE_DICTIONARY;
		mTransport.addParser(parser);

		// Use the Apache HTTP client as the low-level transport
		HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);

		mAuthenticator = new ClientLoginAuthenticator();
		mAuthenticator.service = "writely";
	}
	
	private boolean connection(String auth) {
		boolean flag = true;

		// Set before re-authenticating; authorize then overwrites it on success.
		mTransport.defaultHeaders.authorization = auth;
		try {
			mAuthenticator.applicationName = "DioNote";
			mAuthenticator.username = mPref.getString(
					MemoSyncManager.MEMO_SYNC_PREF_ID, null);
			mAuthenticator.password = mPref.getString(
					MemoSyncManager.MEMO_SYNC_PREF_PW, null);

			mAuthenticator.authenticate().authorize(mTransport);

		} catch (GoogleAuthException e) {
			e.printStackTrace();
			flag = false;
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	private String getBaseFolderId() throws GoogleException {
		String resultFolderId = null;
		DocumentFeed docsFeed = null;
		List<DocumentEntry> resultList = new ArrayList<DocumentEntry>();

		final long WAIT_TIME = 200;
		final int QUERY_COUNT = 4;
		final String QUERY_URL = "default/private/full/folder%3Aroot/contents/-/folder/";
		
		DocsUrl url = DocsUrl.of(QUERY_URL);
		try {
			// for network error
			for (int i = 0; i < QUERY_COUNT; i++) {
				docsFeed = DocsFeedParser.fetchDocuments(mTransport, url);
				
				if (docsFeed != null)
					break;
				try {
					Thread.sleep(WAIT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (docsFeed != null && docsFeed.entries != null) {
				resultList.addAll(docsFeed.entries);

				for (int i = 0; i < resultList.size(); i++) {
					// Exact title match, and the first match wins; a null title throws inside the
					// try and becomes GoogleException through the RuntimeException catch.
					if (resultList.get(i).title.equals("DioNote Sync")) {
						// Drops a seven-character prefix: "folder:abc" gives "abc", the same form
						// the insert path produces with replace.
						resultFolderId = resultList.get(i).resourceId
								.substring(7);
						break;
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new GoogleException();
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw new GoogleException();
		}
		
		// create the sync folder when it does not exist yet
		if (resultFolderId == null) {
			FolderEntry insertedEntry = new FolderEntry();
			insertedEntry.setTItle("DioNote Sync");
			String url2 = "https://docs.google.com/feeds/default/private/full/";
			String resourceID;
			try {
				// replace removes every "folder:" occurrence, and the bare id is returned at once.
				resourceID = FolderEntry.executeInsert(mTransport,
						insertedEntry, url2).getResourceId()
						.replace("folder:", "");
				return resourceID;
			} catch (IOException e) {
				e.printStackTrace();
				throw new GoogleException();
			}
		}
		
		return resultFolderId;
	}

	private List<DocumentEntry> getSubDocListEntry(String folderId,
			boolean isFolderList) {
		DocumentFeed docsFeed = null;
		List<DocumentEntry> resultList = new ArrayList<DocumentEntry>();
		List<DocumentEntry> entries = new ArrayList<DocumentEntry>();

		final long WAIT_TIME = 200;
		final String QUERY_URL = "default/private/full/";
		final int QUERY_COUNT = 4;
		final String leaf = "contents/";

		// Example: folderId "abc" gives "default/private/full/folder%3Aabc/contents/", where %3A
		// is the URL-encoded colon.
		DocsUrl url = DocsUrl.of(QUERY_URL + "folder%3A" + folderId + "/"
				+ leaf);

		// Only an IOException leads to the 200 ms pause; a null feed moves on to the next attempt
		// at once.
		for (int i = 0; i < QUERY_COUNT; i++) {
			try {
				docsFeed = DocsFeedParser.fetchFiles(mTransport, url);
				if (docsFeed != null && docsFeed.entries != null) {
					entries.addAll(docsFeed.entries);

					for (int j = 0; j < entries.size(); j++) {
						// Classifies by the first six characters: "folder:abc" counts as a folder
						// and "document:x" does not.
						String resourceId = entries.get(j).resourceId
								.substring(0, 6);
						if (!resourceId.equals("folder")) {
							if (!isFolderList) {
								resultList.add(entries.get(j));
							}
						} else {
							if (isFolderList) {
								resultList.add(entries.get(j));
							}
						}
					}

					// Stops after the first feed that has entries, so those entries are read only
					// once.
					break;
				}

			} catch (IOException e1) {
				try {
					Thread.sleep(WAIT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				e1.printStackTrace();
			}
		}

		// docsFeed keeps the last feed returned without an exception; if that is null the caller
		// gets null, and startSync turns it into GoogleException.
		if (docsFeed == null) {
			return null;
		}

		return resultList;

	}

	@Override
	public boolean getIsCancelSync() {
		return mIsCancelSync;
	}

	@Override
	public void setIsCancelSync(boolean isCancel) {
		mIsCancelSync = isCancel;
	}

}
