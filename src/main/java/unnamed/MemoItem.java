/*
 * Holds one memo's row data and, for ink-text memos, its stroke bytes and its pen and font
 * settings read from the saved file. loadFromCursor fills it from a memo cursor and resolves the
 * notebook's cover title into folderName. The path getters build preview, thumbnail, saved and
 * temp file locations from folderName and title, so those two must be set before the getters are
 * called.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.util.Utils;

import java.util.Calendar;

public final class MemoItem {
	public int id;
	public int index;
	public byte[] strokeData;
	public String title;
	public String label;
	public int notebookId;
	public String folderName;
	public MemoType memoType;
	public SearchResultHolder searchResult;
	public long createdTime;
	public long modifiedTime;
	private int deletedFlag;
	public int penWidth;
	public int fontSize;
	private Uri uri;
	private String evernoteId;
	private String googleId;
	private String dropboxId;

	public String strokeInfo;
	public int singlePage;
	public boolean selected;
	public boolean dirty;

	public int coverType;
	

	/**
	 * Starts as an unsaved ink-text memo: ids are -1, title and folder are empty, it is created
	 * now, modifiedTime is -1, pen width is 1 and font size is 12.
	 */
	public MemoItem() {
		id = -1;
		index = -1;
		notebookId = -1;
		deletedFlag = 0; // false
		title = "";

		folderName = "";

		memoType = MemoType.INK_TEXT_MEMO;

		searchResult = null;

		coverType = 1;

		strokeInfo = "";
		singlePage = 1;
		selected = false;
		dirty = false;

		createdTime = Calendar.getInstance().getTimeInMillis();
		modifiedTime = -1;
		penWidth = 1;
		fontSize = 12;
	}

	/**
	 * Copies ids, title, folder, type, times, stroke info and the pen and font settings.
	 * strokeData and searchResult are shared references, not copies, and coverType goes back to 1.
	 */
	public MemoItem(MemoItem other) {
		coverType = 1;

		id = other.id;
		index = other.index;
		notebookId = other.notebookId;
		strokeData = other.strokeData;
		title = other.title;

		folderName = other.folderName;

		memoType = other.memoType;

		searchResult = other.searchResult;

		createdTime = other.createdTime;
		modifiedTime = other.modifiedTime;

		strokeInfo = other.strokeInfo;

		penWidth = other.penWidth;
		fontSize = other.fontSize;
		singlePage = other.singlePage;
	}

	/**
	 * Sets type, title and search result to null and restores the pen and font defaults; ids and
	 * stroke data are kept.
	 */
	public final void clear() {
		memoType = null;
		title = null;
		searchResult = null;
		penWidth = 1;
		fontSize = 12;
	}

	/**
	 * Returns whether the stored array is non-null, so an empty array still counts as true.
	 */
	public final boolean setStrokeData(byte[] data) {
		strokeData = data;
		return strokeData != null;
	}

	public final String getPreviewImagePath() {
		return Utils.makePreviewImagePath(folderName, title);
	}

	public final String getCurrentPreviewImagePath() {
		return Utils.makeCurrentPreviewImagePath(folderName, title);
	}

	public final String getThumbImagePath() {
		return Utils.makeThumbImagePath(folderName, title);
	}

	public final String getSavedFilePath() {
		return Utils.makeSavedFilePath(folderName, title);
	}

	public final String getTempFilePath() {
		return Utils.makeTempFilePath(folderName, title);
	}

	/**
	 * Builds rootPath/folderName/drawings with no trailing slash.
	 */
	public final String getDrawingsPath() {
		return (new StringBuilder()).append(DioNotePlusApp.rootPath).append("/").append(folderName)
				.append("/drawings").toString();
	}

	public final void loadFromCursor(Context context, Cursor cursor) {
		if (cursor != null) {
			id = cursor.getInt(MemoColumns.idColumn);
			notebookId = cursor.getInt(MemoColumns.notebookIdColumn);
			index = cursor.getInt(MemoColumns.memoIndexColumn);

			// Stored type 1 means sketch; 0 and any other value fall back to ink text.
			switch (cursor.getInt(MemoColumns.memoTypeColumn)) {
			case 0:
				memoType = MemoType.INK_TEXT_MEMO;
				break;
			case 1:
				memoType = MemoType.SKETCH_MEMO;
				break;
			default:
				memoType = MemoType.INK_TEXT_MEMO;
			}

			// A negative notebook id leaves folderName as it was.
			if (notebookId >= 0) {
				folderName = DioNoteRecordStoreHolder.getInstance(context)
						.getCoverTitleById(notebookId);
			}

			title = cursor.getString(MemoColumns.titleColumn);
			uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id);
			modifiedTime = cursor.getLong(MemoColumns.modifiedTimeColumn);
			createdTime = cursor.getLong(MemoColumns.createdTimeColumn);

			// Only ink-text memos load bytes from disk, using the folder and title set above. When
			// the file read returns null, the earlier stroke data, pen width and font size are
			// kept.
			if (memoType == MemoType.INK_TEXT_MEMO) {
				MemoContent content = FileUtils.readRecordFile(getSavedFilePath());
				if (content != null) {
					strokeData = content.data;
					penWidth = content.penWidth;
					fontSize = content.fontSize;
				}
			}

			evernoteId = cursor.getString(MemoColumns.evernoteIdColumn);
			googleId = cursor.getString(MemoColumns.googleIdColumn);
			dropboxId = cursor.getString(MemoColumns.dropboxIdColumn);
			strokeInfo = cursor.getString(MemoColumns.strokeInfoColumn);
			singlePage = cursor.getInt(MemoColumns.isSinglePageColumn);
		}
	}
}
