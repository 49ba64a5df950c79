package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cylazo.dionote.R;
import com.cylazo.dionote.util.Utils;
import com.cylazo.dionote.util.sync.SyncInfo;

import java.util.ArrayList;

/**
 * Store for notebook rows, built like MemoRecordStore: every read and write goes through the
 * content resolver at NotebookRecordContract.contentUri. DioNoteRecordStoreHolder keeps the one
 * instance.
 */
public final class DioNoteRecordStore {
	private static final String LIVE = "(KEY_IS_DELETED='0' OR KEY_IS_DELETED is null)";
	private static final String[] COLUMNS = { "_id", "KEY_EVERNOTE_ID", "KEY_GOOGLE_ID", "KEY_DROPBOX_ID",
			"KEY_ORDER_IDX", "KEY_CREATED_TIME", "KEY_MODIFIED_TIME", "KEY_COVER_TITLE_STRING",
			"KEY_COVER_IMAGE_TYPE", "KEY_MEMO_COUNT", "KEY_IS_DELETED" };

	// Indexed by the sort types of MemoRecordStore.getSortOrder, on the order index and cover title.
	private static final String[] SORT_ORDERS = { "KEY_ORDER_IDX ASC", "KEY_ORDER_IDX ASC", "KEY_ORDER_IDX DESC",
			"KEY_CREATED_TIME ASC", "KEY_CREATED_TIME DESC", "KEY_MODIFIED_TIME ASC", "KEY_MODIFIED_TIME DESC",
			"KEY_COVER_TITLE_STRING COLLATE LOCALIZED ASC", "KEY_COVER_TITLE_STRING COLLATE LOCALIZED DESC" };

	public ContentResolver contentResolver;
	private Context context;

	DioNoteRecordStore(final Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}

	/**
	 * A null projection gives all columns in table order, as ColumnIndexes expects. A negative
	 * sortType means 6 (modified time, newest first), and unknown ones mean the order index.
	 */
	public final Cursor queryNotebooks(String[] projection, String selection, int sortType, final boolean excludeDeleted) {
		if (excludeDeleted) {
			selection = (selection != null) ? selection + " AND " + LIVE : LIVE;
		}
		return contentResolver.query(NotebookRecordContract.contentUri, projection != null ? projection : COLUMNS,
				selection, null, SORT_ORDERS[(sortType < 0) ? 6 : (sortType < SORT_ORDERS.length ? sortType : 0)]);
	}

	public final int insertNotebook(int orderIdx, long createdTime, long modifiedTime, String title, int coverType) {
		return insertNotebookWithEvernoteId(orderIdx, null, createdTime, modifiedTime, title, coverType);
	}

	/**
	 * New rows start with a memo count of 0 and not deleted. Returns the new id, or -1.
	 */
	public final int insertNotebookWithEvernoteId(int orderIdx, String evernoteId, long createdTime, long modifiedTime, String title, int coverType) {
		final ContentValues values = new ContentValues();
		values.put("KEY_EVERNOTE_ID", evernoteId);
		values.put("KEY_ORDER_IDX", orderIdx);
		values.put("KEY_CREATED_TIME", createdTime);
		values.put("KEY_MODIFIED_TIME", modifiedTime);
		values.put("KEY_COVER_TITLE_STRING", title);
		values.put("KEY_COVER_IMAGE_TYPE", coverType);
		values.put("KEY_MEMO_COUNT", 0);
		values.put("KEY_IS_DELETED", 0);
		final Uri uri = contentResolver.insert(NotebookRecordContract.contentUri, values);
		return (uri != null) ? (int) ContentUris.parseId(uri) : -1;
	}

	// One past the highest order index of any row, or 0 for an empty table.
	public final int nextOrderIdx() {
		final String last = first(NotebookRecordContract.contentUri, "KEY_ORDER_IDX", null, null, "KEY_ORDER_IDX DESC");
		return (last != null) ? Integer.parseInt(last) + 1 : 0;
	}

	/**
	 * The default notebook title, or it with "(2)", "(3)", ... added while that is taken.
	 */
	public final String nextDefaultCoverTitle() {
		final String base = context.getString(R.string.default_notebook_title);
		String title = base;
		for (int n = 2; existsCoverTitle(title); n++) {
			title = base + "(" + n + ")";
		}
		return title;
	}

	public final int getNotebookCount() {
		return count(NotebookRecordContract.contentUri, LIVE, null);
	}

	// The column's value in the first matching row, or null.
	private String first(final Uri uri, final String column, final String selection, final String arg, final String sortOrder) {
		String value = null;
		final Cursor cursor = contentResolver.query(uri, new String[] { column }, selection,
				(arg != null) ? new String[] { arg } : null, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}

	private String getString(final int notebookId, final String column) {
		return (notebookId >= 0) ? first(ContentUris.withAppendedId(NotebookRecordContract.contentUri, notebookId), column, null, null, null) : null;
	}

	/**
	 * The cover title is also the notebook's folder name. Deleted rows count too; null when no
	 * row has this id.
	 */
	public final String getCoverTitleById(final int notebookId) {
		return getString(notebookId, "KEY_COVER_TITLE_STRING");
	}

	public final int getCoverImageType(final int notebookId) {
		final String type = getString(notebookId, "KEY_COVER_IMAGE_TYPE");
		return (type != null) ? Integer.parseInt(type) : -1;
	}

	/**
	 * Returns -1 when no live notebook has this title.
	 */
	public final int getNotebookIdByTitle(final String title) {
		final String id = first(NotebookRecordContract.contentUri, "_id", "KEY_COVER_TITLE_STRING=? AND " + LIVE, String.valueOf(title), null);
		return (id != null) ? Integer.parseInt(id) : -1;
	}

	public final boolean existsCoverTitle(final String title) {
		return getNotebookIdByTitle(title) != -1;
	}

	public final boolean existsNotebook(final int notebookId) {
		return count(NotebookRecordContract.contentUri, "_id=? AND " + LIVE, String.valueOf(notebookId)) > 0;
	}

	/**
	 * excludeDeleted leaves out memos in the recycle bin.
	 */
	public final int countMemosInNotebook(final int notebookId, final boolean excludeDeleted) {
		return count(MemoRecordColumns.CONTENT_URI, "KEY_NOTEBOOK_ID=?"
				+ (excludeDeleted ? " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)" : ""),
				String.valueOf(notebookId));
	}

	public final int countMemosInNotebookByTitle(final String title) {
		return countMemosInNotebook(getNotebookIdByTitle(title), true);
	}

	private int count(final Uri uri, final String selection, final String arg) {
		final Cursor cursor = contentResolver.query(uri, new String[] { "_id" }, selection,
				arg != null ? new String[] { arg } : null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns "" when no row has this id. The value holds lines of "user/guid/syncTime".
	 */
	public final String getEvernoteId(final int notebookId) {
		final String value = getString(notebookId, "KEY_EVERNOTE_ID");
		return (value != null) ? value : "";
	}

	public final void setEvernoteId(final int notebookId, final String evernoteId) {
		final ContentValues values = new ContentValues();
		values.put("KEY_EVERNOTE_ID", evernoteId);
		contentResolver.update(ContentUris.withAppendedId(NotebookRecordContract.contentUri, notebookId), values, null, null);
	}

	/**
	 * hard removes the row; otherwise the row stays, flagged as deleted.
	 */
	public final void deleteNotebook(final int notebookId, final boolean hard) {
		final Uri uri = ContentUris.withAppendedId(NotebookRecordContract.contentUri, notebookId);
		if (hard) {
			contentResolver.delete(uri, null, null);
		} else {
			updateNotebookFields(notebookId, null, null, null, -1, -1L, null, -1, 1);
		}
	}

	public final void updateNotebookCover(final int notebookId, final long modifiedTime, final String title, final int coverType) {
		updateNotebookFields(notebookId, null, null, null, -1, modifiedTime, title, coverType, -1);
	}

	/**
	 * A null or empty string, or -1, leaves that column as it was. Negative ids do nothing.
	 */
	public final void updateNotebookFields(final int notebookId, String evernoteId, String googleId, String dropboxId,
			int memoCount, long modifiedTime, String title, int coverType, int isDeleted) {
		final ContentValues values = new ContentValues();
		putText(values, "KEY_EVERNOTE_ID", evernoteId);
		putText(values, "KEY_GOOGLE_ID", googleId);
		putText(values, "KEY_DROPBOX_ID", dropboxId);
		putText(values, "KEY_COVER_TITLE_STRING", title);
		if (memoCount != -1) {
			values.put("KEY_MEMO_COUNT", memoCount);
		}
		if (modifiedTime != -1L) {
			values.put("KEY_MODIFIED_TIME", modifiedTime);
		}
		if (coverType != -1) {
			values.put("KEY_COVER_IMAGE_TYPE", coverType);
		}
		if (isDeleted != -1) {
			values.put("KEY_IS_DELETED", isDeleted);
		}
		if ((notebookId >= 0) && (values.size() > 0)) {
			contentResolver.update(ContentUris.withAppendedId(NotebookRecordContract.contentUri, notebookId), values, null, null);
		}
	}

	private static void putText(final ContentValues values, final String column, final String value) {
		if ((value != null) && !value.isEmpty()) {
			values.put(column, value);
		}
	}

	/**
	 * The resource ids of userName's entries, over every notebook row.
	 */
	public final ArrayList<String> getSyncResourceIds(final String userName) {
		final ArrayList<String> ids = new ArrayList<String>();
		final Cursor cursor = queryNotebooks(new String[] { "KEY_EVERNOTE_ID" }, null, 0, false);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final SyncInfo info = findSyncInfo(cursor.getString(0), userName);
				if (info != null) {
					ids.add(info.getResId());
				}
			}
			cursor.close();
		}
		return ids;
	}

	// userName's first well-formed "user/resId/syncTime" line, or null.
	private static SyncInfo findSyncInfo(final String entries, final String userName) {
		for (final String entry : (entries != null ? entries : "").split("\n")) {
			final SyncInfo info = Utils.isExistUserName(entry, userName) ? Utils.getSyncInfo(entry) : null;
			if (info != null) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Sets userName's entry to "userName/guid/syncTime", as MemoRecordStore.updateEvernoteLink
	 * does for memos. An empty guid or a time of 0 or less keeps that part of the existing entry;
	 * a new entry, appended after the others, needs both.
	 */
	public final void updateSyncRecord(final int notebookId, final String userName, final String guid, final long syncTime) {
		if ((notebookId < 0) || (userName == null) || userName.isEmpty()) {
			return;
		}
		final boolean hasGuid = (guid != null) && !guid.isEmpty();
		final String entries = getEvernoteId(notebookId);
		final SyncInfo old = findSyncInfo(entries, userName);
		if ((old == null) && (!hasGuid || (syncTime <= 0))) {
			return;
		}
		final String entry = userName + "/" + (hasGuid ? guid : old.getResId()) + "/" + (syncTime > 0 ? syncTime : old.getSyncTime());
		setEvernoteId(notebookId, Utils.buildSyncInfoString(entries, entry, userName));
	}
}
