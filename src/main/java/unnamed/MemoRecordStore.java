/*
 * Keeps memo rows (notebook id, title, index, times, type, flags and a multi-entry link string)
 * and serves them to the rest of the app, mostly through contentResolver on
 * MemoRecordColumns.CONTENT_URI; raw SQL on the MemoRecord table goes through the db handle. A
 * notebook's live memos carry KEY_MEMO_INDEX values that inserts, restores, deletes and
 * renumbering keep in step, and removal can either purge rows or set KEY_IS_DELETED_MEMO to 1 so
 * they drop out of live queries. Most writes end by calling updateCoverIndex, setFileModifiedTime
 * or both, which push the live memo count and the latest modified time into the notebook store and
 * touch the notebook folder under DioNotePlusApp.PATH_EXTERNAL_ROOT. Preview, thumbnail and
 * file-check helpers build paths from the notebook cover title and the memo title. The class is a
 * lazily created, process-wide singleton.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public final class MemoRecordStore {
	 /**
	  * Created on the first getInstance call and kept for the life of the process; later callers
	  * share it and its context.
	  */
	 private static MemoRecordStore instance = null;

	  public ContentResolver contentResolver;
	  private Context context;
	  /**
	   * Opened by the constructor and used only by renumberMemoIndexes and decrementIndexesAfter,
	   * which write to the MemoRecord table directly with SQL instead of going through
	   * contentResolver.
	   */
	  public SQLiteDatabase db;
	  /**
	   * Projection used by queryMemos when the caller passes null; it is the same shared array as
	   * MemoColumns.columnNames.
	   */
	  private String[] defaultColumnNames;
	  /**
	   * Notebook-side store that updateCoverIndex and setFileModifiedTime write to through
	   * updateNotebookFields.
	   */
	  DioNoteRecordStore newNotebookRecordStore;

	private MemoRecordStore(final Context context) {
	    contentResolver = context.getContentResolver();
	    // Mode 0 opens or creates the database file private to the app.
	    db = context.openOrCreateDatabase("dionote_plus_notebook_record.db", 0, null);
	    // This fills MemoColumns.columnNames, which getMemo, isMemoFileIntact and listMemosSorted
	    // read directly, so those methods depend on the constructor having run first.
	    defaultColumnNames = MemoRecordStore.buildColumnNames();
	    this.context = context;
	    this.newNotebookRecordStore = DioNoteRecordStoreHolder.getInstance(context);
	  }

	/**
	 * Synchronized, so two threads calling at once cannot build two stores; the context of the
	 * first call is the one kept.
	 */
	public static synchronized MemoRecordStore getInstance(final Context context) {
	    if (instance == null) {
	      instance = new MemoRecordStore(context);
	    }
	    return instance;
	  }

	private static String[] buildColumnNames()
	{
	    // A null first slot marks the shared array as not yet filled, so it is filled at most once
	    // no matter how often this is called. Entries follow the declaration order of
	    // MemoColumn.values().
	    if (MemoColumns.columnNames[0] == null) {
	      int i = 0;
	      for (MemoColumn s : MemoColumn.values()) {
	        MemoColumns.columnNames[i++] = s.getValue();
	      }
	    }
	    return MemoColumns.columnNames;
	  }

	/**
	 * Returns an open cursor that the caller must close. When excludeDeleted is set, the live-row
	 * filter is joined to any caller selection with AND, and a null selection becomes just that
	 * filter.
	 */
	public final Cursor queryMemos(String[] projection, String selection, int sortType, final boolean excludeDeleted) {
	    if (excludeDeleted) {
	      if (selection != null) {
	        selection = selection + " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
	      } else {
	        selection = "(KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
	      }
	    }
	    String[] projection_ = projection;
	    if (projection_ == null) {
	      projection_ = defaultColumnNames;
	    }
	    // Any negative sortType means newest modification first; 0, 1 and unknown values still
	    // reach getSortOrder and fall to index order.
	    if (sortType < 0) {
	      sortType = 6; // default to Date Modified DESC
	    }
	    final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection_, selection, null,
	        MemoRecordStore.getSortOrder(sortType));
	    return cursor;
	  }

	/**
	 * Always hides rows flagged deleted and returns only the id, modified time and single-page
	 * flag, ordered by getSortOrder(sortType); the caller closes the cursor.
	 */
	public final Cursor queryMemoSummaries(String selection, int sortType) {
	    if (selection != null) {
	      selection = selection + " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
	    } else {
	      selection = "(KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
	    }
	    final String sortOrder = MemoRecordStore.getSortOrder(sortType);
	    final String[] projection = { "_id", "KEY_MODIFIED_TIME", "KEY_IS_SINGLE_PAGE" };
	    final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, selection, null, sortOrder);
	    return cursor;
	  }


	 /**
	  * Live memos of one notebook in ascending KEY_MEMO_INDEX order (sort type 1 falls to the
	  * default case), with id, modified time, title and notebook id.
	  */
	 public final Cursor queryNotebookMemos(final int notebookId) {
	    String selection = "KEY_NOTEBOOK_ID='" + notebookId + "'";
	    final String sortOrder = getSortOrder(1);
	    selection += " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
	    final String[] projection = { "_id", "KEY_MODIFIED_TIME", "KEY_MEMO_TITLE", "KEY_NOTEBOOK_ID" };
	    final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, selection, null, sortOrder);
	    return cursor;
	  }


	  /**
	   * Appends a memo at the end of its notebook and returns the new row id, or -1 when the
	   * provider returns no URI.
	   */
	  public final int insertMemo(final int notebookId, String memoTitle, long createdTimeValue, long modifiedTimeValue, int isSketch, final int isSinglePage) {
	    int id = -1;
	    final ContentValues values = new ContentValues();
	    values.put("KEY_NOTEBOOK_ID", notebookId);
	    values.put("KEY_CREATED_TIME", createdTimeValue);
	    values.put("KEY_MEMO_TITLE", memoTitle);
	    values.put("KEY_MODIFIED_TIME", modifiedTimeValue);
	    values.put("KEY_MEMO_TYPE", isSketch);
	    // The index is the live count taken before the insert, so with three live memos indexed 0
	    // to 2 the new one gets 3.
	    values.put("KEY_MEMO_INDEX", countMemos(notebookId));
	    values.put("KEY_IS_DELETED_MEMO", 0);
	    values.put("KEY_IS_SINGLE_PAGE", isSinglePage);
	    final Uri uri = contentResolver.insert(MemoRecordColumns.CONTENT_URI, values);
	    if (uri != null) {
	      // The row id is a long in the URI and is narrowed to int here, as in the other insert
	      // methods.
	      id = (int) ContentUris.parseId(uri);
	      // Runs only after a successful insert so the notebook page count includes the new memo.
	      updateCoverIndex(notebookId);
	    }
	    return id;
	  }

	 /**
	  * Like insertMemo but takes an explicit index, link string, cover title and optional stroke
	  * info; returns the new id or -1.
	  */
	 public final int insertMemoDetailed(final int notebookId, String memoTitle, int index, long createdTimeValue, long modifiedTimeValue, int isSketch, String evernote_id, final int isSinglePage, String coverTitleString, String strokeInfo) {
	    int id = -1;
	    final ContentValues values = new ContentValues();
	    values.put("KEY_NOTEBOOK_ID", notebookId);
	    values.put("KEY_MEMO_TITLE", memoTitle);
	    // A negative index means append: it is replaced by the current live count, as in
	    // insertMemo.
	    if (index >= 0) {
	      values.put("KEY_MEMO_INDEX", index);
	    }
	    else {
	      values.put("KEY_MEMO_INDEX", countMemos(notebookId));
	    }
	    values.put("KEY_CREATED_TIME", createdTimeValue);
	    values.put("KEY_MODIFIED_TIME", modifiedTimeValue);
	    values.put("KEY_MEMO_TYPE", isSketch);
	    values.put("KEY_EVERNOTE_ID", evernote_id);
	    values.put("KEY_IS_DELETED_MEMO", 0);
	    values.put("KEY_IS_SINGLE_PAGE", isSinglePage);
	    // Left out of the values when null, so the column keeps whatever default the provider
	    // gives it.
	    if (strokeInfo != null) {
	      values.put("KEY_STROKE_INFO", strokeInfo);
	    }

	    final Uri uri = contentResolver.insert(MemoRecordColumns.CONTENT_URI, values);
	    if (uri != null) {
	      id = (int) ContentUris.parseId(uri);

	      updateCoverIndex(notebookId);

	      // Touches the notebook folder named by coverTitleString and records modifiedTimeValue in
	      // the notebook store, only when the insert succeeded.
	      setFileModifiedTime(notebookId, coverTitleString, modifiedTimeValue);
	    }
	    return id;
	  }


	  /**
	   * Inserts a row from a MemoItem, writes the new id back into memo.id and returns it, or -1
	   * when the insert yields no URI.
	   */
	  public final int insertMemoRecord(final MemoItem memo) {
	    int result = -1;
	    final ContentValues values = new ContentValues();
	    values.put("KEY_NOTEBOOK_ID", memo.notebookId);
	    values.put("KEY_MEMO_TITLE", memo.title);
	    values.put("KEY_MEMO_TYPE", memo.memoType.ordinal());
	    values.put("KEY_MEMO_INDEX", memo.index);
	    values.put("KEY_STROKE_INFO", memo.strokeInfo);
	    values.put("KEY_IS_DELETED_MEMO", 0);
	    values.put("KEY_IS_SINGLE_PAGE", memo.singlePage);
	    // The modified time is always the current clock, whatever memo.modifiedTime holds.
	    final long now = Calendar.getInstance().getTimeInMillis();
	    values.put("KEY_MODIFIED_TIME", now);
	    // A created time is written only for a memo without an id yet; a createdTime of -1 there
	    // means use the current clock.
	    if (memo.id == -1) {
	      if (memo.createdTime == -1L) {
	        values.put("KEY_CREATED_TIME", now);
	      }
	      else {
	        values.put("KEY_CREATED_TIME", memo.createdTime);
	      }
	    }
	    // Set file modified time.
	    final String filePath = memo.getSavedFilePath();
	    // This runs before the insert, so the notebook folder and notebook store are updated even
	    // if the insert later fails. A memo without an id gets the current time; one with an id
	    // keeps its saved file's own last-modified time.
	    if (filePath != null) {
	      final File modifiedFile = new File(filePath);
	      if (modifiedFile.exists()) {
	        long modifiedTime;
	        if (memo.id == -1) {
	          modifiedTime = now;
	        }
	        else {
	          modifiedTime = modifiedFile.lastModified();
	        }
	        setFileModifiedTime(memo.notebookId, memo.folderName, modifiedTime);
	      }
	    }
	    final Uri uri = contentResolver.insert(
	        MemoRecordColumns.CONTENT_URI, values);
	    if (uri != null) {
	      result = (int) ContentUris.parseId(uri);
	      memo.id = result;
	      updateCoverIndex(memo.notebookId);
	    }
	    return result;
	  }

	 /**
	  * Removes a notebook's memos when notebookId is positive: hard deletes every row, soft
	  * deletes rows with no usable KEY_EVERNOTE_ID and flags the rest as deleted.
	  */
	 public final void deleteMemosOfNotebook(final int notebookId, final boolean hard) {
		    if (notebookId > 0) {

		      // Sort type 0 with excludeDeleted false takes every row of the notebook, flagged
		      // ones included; a null list means the notebook has no rows.
		      final ArrayList<Integer> arrayList = getMemoIds(notebookId, 0, false);
		      if (arrayList != null) {
		        final Iterator<Integer> iterator = arrayList.iterator();
		        while (iterator.hasNext()) {
		          final int memoid = iterator.next();
		          InkSearchUtils.getSearchStatus(memoid, notebookId);
		        }
		      }

		      final long now = Calendar.getInstance().getTimeInMillis();

		      if (hard) {

		        contentResolver.delete(MemoRecordColumns.CONTENT_URI, "KEY_NOTEBOOK_ID='" + notebookId + "'", null);
		      }
		      else {

		        // First, delete memos with no Evernote ID
		        final String deleteWhere = "KEY_NOTEBOOK_ID='" + notebookId
		            + "' AND KEY_EVERNOTE_ID is null";
		        // Rows whose link column is null are gone after this call, so the cursor below
		        // only meets empty or non-null values.
		        contentResolver.delete(MemoRecordColumns.CONTENT_URI, deleteWhere, null);
		        // Second, delete memos whose Evernote ID holds no entries.

		        final String[] projection = { "_id", "KEY_EVERNOTE_ID" };
		        final String where = "KEY_NOTEBOOK_ID='" + notebookId
		            + "'";
		        final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, where, null, null);
		        if (cursor != null) {

		          if (cursor.moveToFirst()) {
		            do {
		              // 1. get evernote id
		              String evernoteId = cursor.getString(1);
		              // An empty value goes to the else branch and is deleted. A non-empty value
		              // is deleted only when split on newlines gives no pieces; String.split drops
		              // trailing empty strings, so a value made of newlines alone gives length 0.
		              if (evernoteId != null && !evernoteId.isEmpty()) {
		                // 2. check whether it has any entry
		                boolean bFound = false;
		                String[] split = evernoteId.split("\n");
		                if (split != null) {
		                  if (split.length <= 0) {
		                    bFound = true;
		                  }
		                }
		                else {
		                  bFound = true;
		                }

		                // 3. if it has none, then delete it.
		                if (bFound) {
		                  int id = cursor.getInt(0);
		                  Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id);
		                  contentResolver.delete(uri, null, null);
		                }
		              }
		              else {
		                int id = cursor.getInt(0);
		                Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id);
		                contentResolver.delete(uri, null, null);
		              }
		            } while (cursor.moveToNext());
		          }
		          cursor.close();
		        }

		        // Third, mark the remaining memos of the notebook as deleted.
		        if (notebookId > 0) {
		          // Every row of the notebook still present at this point is flagged deleted.
		          final String where2 = "KEY_NOTEBOOK_ID='" + notebookId + "'";
		          final ContentValues values = new ContentValues();
		          values.put("KEY_IS_DELETED_MEMO", 1);
		          contentResolver.update(MemoRecordColumns.CONTENT_URI, values, where2, null);
		        }

		        // Update Last Modified Time
		        if (now != -1L) {
		          // Stamps the same time on every remaining row of the notebook, flagged ones
		          // included.
		          final String where3 = "KEY_NOTEBOOK_ID='" + notebookId + "'";
		          final ContentValues values = new ContentValues();
		          values.put("KEY_MODIFIED_TIME", now);
		          contentResolver.update(MemoRecordColumns.CONTENT_URI, values, where3, null);
		        }

		        // Set Modified Time
		        final String coverTitle = getNotebookCoverTitle(notebookId);
		        // Uses the same timestamp as the rows so the folder, notebook record and memos
		        // agree.
		        setFileModifiedTime(notebookId, coverTitle, now);

		      }
		    }
		  }


	  /**
	   * Returns -1 for a negative id, otherwise the number of rows deleted (purge) or updated
	   * (flag).
	   */
	  public final int deleteMemo(final int id, final boolean purge) {
	    if (id < 0) {
	      return -1;
	    }

	    final Uri memoUri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id);

	    // Notebook id and index are read before the row can be purged, since afterwards the
	    // lookups would find nothing.
	    final int notebookId = getNotebookId(id);
	    final int memoIndex = getMemoIndex(id);
	    final long modifiedTime = Calendar.getInstance().getTimeInMillis();
	    // A memo already flagged deleted has already left the index sequence, so shifting again
	    // would open a gap. Example: live indexes 0 to 4 and deleting index 2 turns 3 and 4 into 2
	    // and 3.
	    if (!isMemoDeleted(id)) {
	      decrementIndexesAfter(notebookId, memoIndex);
	    }
	    int result;
	    if (purge) {
	      result = contentResolver.delete(memoUri, null, null);
	    }
	    else {
	      result = updateDeletedFlag(id, 1);
	      // Only the soft path stamps the row itself, since a purged row no longer exists.
	      updateModifiedTime(id, modifiedTime);
	    }
	    InkSearchUtils.getSearchStatus(id, notebookId);
	    // Called after the delete or flag so the notebook page count no longer includes this memo.
	    updateCoverIndex(notebookId);
	    final String coverTitle = getNotebookCoverTitle(notebookId);
	    setFileModifiedTime(notebookId, coverTitle, modifiedTime);
	    Utils.sendWidgetDeleteMemoEvent(context, id, memoIndex, notebookId);
	    return result;
	  }

	  /**
	   * Returns false both when the flag is 0 and when the row does not exist.
	   */
	  private boolean isMemoDeleted(final int id) {
	    boolean deleted = false;
	    final String[] projection = { "KEY_IS_DELETED_MEMO" };
	    final Cursor cursor = contentResolver.query(
	        ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id), projection, null, null, null);
	    if (cursor != null) {
	      if (cursor.moveToFirst()) {
	        deleted = cursor.getInt(0) != 0;
	      }
	      cursor.close();
	    }
	    return deleted;
	  }

	  /**
	   * Returns -2 for a time of -1 without touching anything, otherwise the provider's update
	   * count. The notebook folder and notebook store get the same time before the row is updated.
	   */
	  public final int updateModifiedTime(final int id, final long newTime) {

	    if (newTime == -1L) {
	      return -2;
	    }

	    final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id);
	    final ContentValues values = new ContentValues();
	    if (newTime != -1L) {
	      values.put("KEY_MODIFIED_TIME", newTime);
	      final int notebookId = getNotebookId(id);
	      final String covertitle = getNotebookCoverTitle(notebookId);
	      setFileModifiedTime(notebookId, covertitle, newTime);
	    }
	    return contentResolver.update(uri, values, null, null);
	  }

	  /**
	   * The link column holds newline-separated entries of the form userName/title/time; for
	   * example with "a/T1/100\nb/T2/200", an entry that Utils.isExistUserName matches to b, title
	   * "X" and time 300, the result is "a/T1/100\nb/X/300".
	   */
	  public final void updateEvernoteLink(final int memoID, final String userName, final String title, final long modifiedTime) {

	    // Nothing happens for a negative memo id or an empty user name.
	    if ((memoID < 0) || (userName == null) || (userName.length() <= 0)) {
	      return;
	    }

	    // 1. get evernote id
	    String evernoteId = null;
	    boolean bFound = false;
	    boolean bChanged = false;
	    String[] projection = { "KEY_EVERNOTE_ID" };
	    Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoID);
	    Cursor cursor = contentResolver.query(uri, projection, null, null, null);
	    if (cursor != null) {
	      if (cursor.moveToFirst()) {
	        evernoteId = cursor.getString(0);
	      }
	      cursor.close();
	    }

	    // The value "-1" is treated like an empty column and goes to the else branch.
	    if ((evernoteId != null) && (!evernoteId.isEmpty()) && (!evernoteId.equals("-1"))) {
	      // 2. find the entry of userName
	      String[] split = evernoteId.split("\n");
	      if (split != null) {
	        for (int i = 0; i < split.length; i++) {
	          if (Utils.isExistUserName(split[i], userName)) {
	            // 3. update title and modified data.
	            bFound = true;
	            // Field 0 of the entry is kept; only field 1 (title) and field 2 (time) are
	            // replaced, and only when the argument is non-empty or positive.
	            String[] split_ = split[i].split("/");
	            if ((title != null) && (title.length() > 0)) {
	              split_[1] = title;
	              bChanged = true;
	            }
	            if (modifiedTime > 0) {
	              split_[2] = Long.toString(modifiedTime);
	              bChanged = true;
	            }
	            if (bChanged) {
	              StringBuffer sb2 = new StringBuffer();
	              for (int j = 0; j < split_.length; j++) {
	                sb2.append(split_[j]);
	                if (j < (split_.length - 1)) {
	                  sb2.append("/");
	                }
	              }
	              split[i] = sb2.toString();
	              StringBuffer sb = new StringBuffer();
	              for (int j = 0; j < split.length; j++) {
	                sb.append(split[j]);
	                if (j < (split.length - 1)) {
	                  sb.append("\n");
	                }
	              }
	              evernoteId = sb.toString();
	              bFound = true;
	            }
	            // Only the first matching entry is considered.
	            break;
	          }
	        }
	        // 4. if evernote id does not have userName and title, then add userName, title and modifiedtime string.
	        if (!bFound) {
	          // A new entry needs a user name, a non-empty title and a positive time; otherwise
	          // nothing is appended and the column is left as it was.
	          if ((userName != null) && (userName.length() > 0) && (title != null) && (title.length() > 0)
	              && (modifiedTime > 0)) {
	            if (split.length > 0) {
	              StringBuffer sb = new StringBuffer();
	              sb.append(evernoteId);
	              sb.append("\n");

	              sb.append(userName);
	              sb.append("/");
	              sb.append(title);
	              sb.append("/");
	              sb.append(Long.toString(modifiedTime));
	              evernoteId = sb.toString();
	            }
	            else {
	              StringBuffer sb = new StringBuffer();
	              sb.append(userName);
	              sb.append("/");
	              sb.append(title);
	              sb.append("/");
	              sb.append(Long.toString(modifiedTime));
	              evernoteId = sb.toString();
	            }
	            bChanged = true;
	          }
	        }
	      }
	    }
	    else {
	      // 5. evernote id does not exist.
	      if ((userName != null) && (userName.length() > 0) && (title != null) && (title.length() > 0)
	          && (modifiedTime > 0)) {
	        StringBuffer sb = new StringBuffer();
	        sb.append(userName);
	        sb.append("/");
	        sb.append(title);
	        sb.append("/");
	        sb.append(Long.toString(modifiedTime));
	        evernoteId = sb.toString();
	        bChanged = true;
	      }
	    }

	    // 6. if it changed, then update evernote id.
	    if (bChanged) {
	      ContentValues values = new ContentValues();
	      values.put("KEY_EVERNOTE_ID", evernoteId);
	      contentResolver.update(uri, values, null, null);
	    }
	  }



	  /**
	   * Overwrites the whole link column with the given string, null included.
	   */
	  public final void setEvernoteId(final int memoId, final String evernoteId) {
	    final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);
	    final ContentValues values = new ContentValues();
	    values.put("KEY_EVERNOTE_ID", evernoteId);
	    contentResolver.update(uri, values, null, null);
	  }

	  /**
	   * Returns "" for a non-positive id or a missing row; a row whose column is null gives null,
	   * as Cursor.getString returns for SQL NULL.
	   */
	  public final String getEvernoteId(final int memoId) {
	    String retEvernoteID = "";

	    if (memoId > 0) {
	      final String[] projection = { "KEY_EVERNOTE_ID" };
	      final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);
	      final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
	      if (cursor != null) {
	        if (cursor.moveToFirst()) {
	          retEvernoteID = cursor.getString(0);
	        }
	        cursor.close();
	      }
	    }
	    return retEvernoteID;
	  }



	  /**
	   * Passing 0 restores the memo at the end of its notebook: the index is the live count taken
	   * before the flag clears, so with live indexes 0 to 3 the restored memo gets 4. Other values
	   * only set the flag.
	   */
	  public final int updateDeletedFlag(final int id, final int isDeleted) {
	    final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id);
	    final ContentValues values = new ContentValues();
	    values.put("KEY_IS_DELETED_MEMO", isDeleted);
	    if (isDeleted == 0) {
	      final int notebookId = this.getNotebookId(id);
	      values.put("KEY_MEMO_INDEX", countMemos(notebookId));
	    }
	    return contentResolver.update(uri, values, null, null);
	  }

	  /**
	   * Writes only the fields the MemoItem marks as set: notebook id and modified time use -1,
	   * title and type use null as "leave unchanged". Stroke info and the single-page flag are
	   * always written.
	   */
	  public final int updateMemo(final MemoItem memo) {
	    final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memo.id);
	    final ContentValues values = new ContentValues();
	    if (memo.notebookId != -1) {
	      values.put("KEY_NOTEBOOK_ID", memo.notebookId);
	    }
	    if (memo.title != null) {
	      values.put("KEY_MEMO_TITLE", memo.title);
	    }
	    if (memo.modifiedTime != -1L) {
	      values.put("KEY_MODIFIED_TIME", memo.modifiedTime);
	      // Touches the folder named by memo.folderName with the new time and records it in the
	      // notebook store.
	      setFileModifiedTime(memo.notebookId, memo.folderName, memo.modifiedTime);
	    }
	    if (memo.memoType != null) {
	      values.put("KEY_MEMO_TYPE", memo.memoType.ordinal());
	    }
	    values.put("KEY_STROKE_INFO", memo.strokeInfo);
	    values.put("KEY_IS_SINGLE_PAGE", memo.singlePage);
	    return contentResolver.update(uri, values, null, null);
	  }

	  /**
	   * Sets the last-modified time of the folder named by coverTitle under the external root,
	   * then, for any time other than -1, records that time in the notebook store through the same
	   * nine-argument call updateCoverIndex uses, there with the page count set and -1L for the
	   * time.
	   */
	  public final void setFileModifiedTime(final int notebookId, final String coverTitle, final long modifiedTime) {
	    final File file = new File(DioNotePlusApp.PATH_EXTERNAL_ROOT + "/" + coverTitle);
	    file.setLastModified(modifiedTime);
	    if (modifiedTime != -1L) {
	      this.newNotebookRecordStore.updateNotebookFields(notebookId, "", "", "", -1, modifiedTime, null, -1, -1);
	    }
	  }

	  /**
	   * Writes the live memo count of the notebook as its page count; countMemos gives 0 for a
	   * non-positive id or a failed query.
	   */
	  public final void updateCoverIndex(final int notebookId) {
	    int pageCount = countMemos(notebookId);
	    if (pageCount == -1) {
	      return;
	    }
	    this.newNotebookRecordStore.updateNotebookFields(notebookId, "", "", "", pageCount, -1L, null, -1, -1);
	  }

	  /**
	   * Returns null when no row has this id; otherwise a MemoItem filled from all columns in
	   * MemoColumns.columnNames order.
	   */
	  public final MemoItem getMemo(final int id) {
	    MemoItem memo = null;
	    final String[] projection = MemoColumns.columnNames;
	    String sortOrder = null;

	    final Cursor cursor = contentResolver.query(
	        ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, id), projection, null, null, sortOrder);
	    if (cursor != null) {

	      if (cursor.moveToFirst()) {
	        memo = new MemoItem();
	        memo.loadFromCursor(context, cursor);
	        cursor.close();
	      }
	      else {
	        cursor.close();
	      }
	    }
	    return memo;
	  }



	  /**
	   * Returns a list of Integer row ids, or null rather than an empty list when nothing matches,
	   * so callers must check for null.
	   */
	  public final ArrayList getMemoIds(final int notebookId, final int sortType, final boolean excludeDeleted) {
	    ArrayList memoIds = null;
	    final String sortOrder = getSortOrder(sortType);
	    final String[] projection = { "_id" };
	    String selection = "KEY_NOTEBOOK_ID='" + notebookId + "'";
	    if (excludeDeleted) {
	      selection += " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
	    }
	    final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, selection, null, sortOrder);

	    if (cursor != null) {
	      if (cursor.moveToFirst()) {
	        memoIds = new ArrayList();
	        do {
	          memoIds.add(cursor.getInt(0));
	        }
	        while (cursor.moveToNext());
	      }
	      cursor.close();
	    }
	    return memoIds;
	  }

	 /**
	  * Returns the id of the live memo with this index in the notebook, or -1 for a negative
	  * index, a notebook id of -1 or no match. If more than one row shares the index, the first
	  * row the provider returns wins.
	  */
	 public final int findMemoByIndex(int memoIndex, final int notebookId) {
		    int memoId = -1;
		    final String[] projection = { "_id" };
		    String selection = null;

		    if (notebookId != -1) {
		      final String notebookCondition = "KEY_NOTEBOOK_ID= '" + notebookId + "'";
		      final String indexCondition = "KEY_MEMO_INDEX='" + memoIndex + "'";
		      final String deletedCondition = "(KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
		      selection = notebookCondition + " AND " + indexCondition + " AND " + deletedCondition;
		    }
		    if ((memoIndex < 0) || (notebookId == -1)) {
		      return memoId;
		    }
		    final Cursor memoCursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, selection, null, null);
		    if (memoCursor != null) {
		      if (memoCursor.moveToFirst()) {
		        memoId = memoCursor.getInt(0);
		      }
		      memoCursor.close();
		    }
		    return memoId;
		  }

	 /**
	  * Id of the live memo with the lowest index, or -1 for a negative notebook id or an empty
	  * notebook.
	  */
	 public final int getFirstMemoId(final int notebookId) {
		    int id = -1;
		    final String[] projection = { "_id" };
		    final String selection = "KEY_NOTEBOOK_ID='" + notebookId + "'";

		    final String where = selection + " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
		    if (notebookId >= 0) {
		      final String sortOrder = getSortOrder(1);
		      final Cursor cursor_index = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, where, null, sortOrder);
		      if (cursor_index != null) {
		        if (cursor_index.moveToFirst()) {
		          id = cursor_index.getInt(0);
		        }
		        cursor_index.close();
		      }
		    }
		    return id;
		  }

	 /**
	  * Returns -1 for a non-positive id or a missing row.
	  */
	 public final int getNotebookId(final int memoId) {
		    int notebookId = -1;
		    if (memoId > 0) {
		      final String[] projection = { "KEY_NOTEBOOK_ID" };
		      final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);
		      final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		      if (cursor != null) {
		        if (cursor.moveToFirst()) {
		          notebookId = cursor.getInt(0);
		        }
		        cursor.close();
		      }
		    }
		    return notebookId;
		  }

	 /**
	  * Reads the cover title from the notebook table, not the memo table. Returns "" for a
	  * negative id or a missing row; note that 0 is queried here while several memo lookups reject
	  * 0.
	  */
	 public final String getNotebookCoverTitle(final int notebookId) {
		    String retCoverTitle = "";

		    if (notebookId >= 0) {
		      final String[] projection = { "KEY_COVER_TITLE_STRING" };
		      final Uri uri = ContentUris.withAppendedId(NotebookRecordContract.contentUri, notebookId);
		      final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		      if (cursor != null) {
		        if (cursor.moveToFirst()) {
		          retCoverTitle = cursor.getString(0);
		        }
		        cursor.close();
		      }
		    }
		    return retCoverTitle;
		  }


	  /**
	   * Returns -1 for a non-positive id or a missing row; deleteMemo relies on -1 making
	   * decrementIndexesAfter do nothing.
	   */
	  public final int getMemoIndex(final int memoId) {
	    int memoIndex = -1;
	    if (memoId > 0) {
	      final String[] projection = { "KEY_MEMO_INDEX" };
	      final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);
	      final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
	      if (cursor != null) {
	        if (cursor.moveToFirst()) {
	          memoIndex = cursor.getInt(0);
	        }
	        cursor.close();
	      }
	    }
	    return memoIndex;
	  }

	  // Number of memos of the notebook that are not in the recycle bin.
	  public final int countMemos(final int notebookId) {
	    // Ids of 0 or below are not queried and count as 0.
	    if (notebookId > 0) {
	      final String selection = "KEY_NOTEBOOK_ID='" + notebookId + "'";
	      final String where = selection + " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
	      final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, null, where, null, null);
	      if (cursor != null) {
	        final int count = cursor.getCount();
	        cursor.close();
	        return count;
	      }
	    }
	    return 0;
	  }

	  /**
	   * Builds the next default title as the fixed prefix plus one more than the highest number
	   * found among the notebook's titles. Example: titles ending in 0 and 3 give a suffix of 4,
	   * and a notebook with no such titles gives 0.
	   */
	  public final String nextMemoTitle(final int notebookId) {
	    int nextMemoIndex = 0;
	    final String memoTitle = "DioNote_Memo_";

	    final String[] projection = { "KEY_MEMO_TITLE" };
	    // No deleted filter here, so numbers of memos that are only flagged deleted are not handed
	    // out again.
	    final String selection = "KEY_NOTEBOOK_ID='" + notebookId + "'";
	    final String sortOrder = "_id DESC";
	    final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, selection, null, sortOrder);
	    if (cursor != null) {

	      if (cursor.moveToFirst()) {
	        do {
	          final String curTitle = cursor.getString(0);
	          try {
	            // Titles that are not the prefix followed by an integer throw
	            // NumberFormatException and are skipped.
	            final int curIndex = Integer.parseInt(curTitle.replace(memoTitle, ""));
	            if (curIndex >= nextMemoIndex) {
	              nextMemoIndex = curIndex + 1;
	            }
	          }
	          catch (final NumberFormatException e) {
	            e.printStackTrace();
	          }
	        }
	        while (cursor.moveToNext());
	      }
	      cursor.close();
	    }
	    else {
	      nextMemoIndex = 0;
	    }
	    return memoTitle + nextMemoIndex;
	  }


	  /**
	   * Preview image path of the notebook's first live memo by index. For a negative id, or a
	   * notebook with no live memos, the title parts stay empty strings and the path is still
	   * built from them.
	   */
	  public final String getNotebookPreviewPath(final int notebookId) {
	    String previewPath = "";
	    String coverTitle = "";

	    final String[] projection = { "KEY_MEMO_TITLE" };
	    String where = "KEY_NOTEBOOK_ID='" + notebookId + "'";
	    where += " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";

	    if (notebookId >= 0) {
	      final String sortOrder = getSortOrder(1);
	      final Cursor cursor_index = contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, where, null, sortOrder);
	      if (cursor_index != null) {
	        if (cursor_index.moveToFirst()) {
	          previewPath = cursor_index.getString(0);
	        }
	        cursor_index.close();
	      }
	      coverTitle = getNotebookCoverTitle(notebookId);
	    }


	    previewPath = getPreviewPath(coverTitle, previewPath);

	    return previewPath;
	  }

	 /**
	  * Returns a cursor already moved to the memo's row, with all columns, or null when there is
	  * no such row; the caller closes the returned cursor.
	  */
	 public final Cursor queryMemoColumns(final int memoId) {
		    Cursor cursor = null;
		    final Cursor cursor_id = contentResolver.query(
		        ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId), buildColumnNames(), null, null, null);
		    if ((cursor_id == null) || !cursor_id.moveToFirst()) {
		      if (cursor_id != null) {
		        cursor_id.close();
		      }
		      return null;
		    } else {
		    	cursor = cursor_id;
		    }
		    return cursor;
		  }
	 
	  /**
	   * Joins root, cover title and memo title into
	   * root/coverTitle/images/defaulttitle_Preview.png without checking that the file exists.
	   */
	  public static String getPreviewPath(final String coverTitle, String defaulttitle) {
	    final String previewPath = DioNotePlusApp.PATH_EXTERNAL_ROOT + "/" + coverTitle + "/images/" + defaulttitle
	        + "_Preview.png";
	    return previewPath;

	  }

	  /**
	   * Preview path of one memo; for a non-positive id both title parts stay empty and the path
	   * is still built.
	   */
	  public final String getMemoPreviewPath(final int memoId) {
	    String previewPath = "";
	    String coverTitle = "";

	    if (memoId > 0) {
	      final String[] projection = { "KEY_MEMO_TITLE" };
	      final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);
	      final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
	      if (cursor != null) {
	        if (cursor.moveToFirst()) {
	          previewPath = cursor.getString(0);
	        }
	        cursor.close();
	      }
	      final int notebookId = getNotebookId(memoId);
	      coverTitle = getNotebookCoverTitle(notebookId);
	    }

	    previewPath = getPreviewPath(coverTitle, previewPath);
	    return previewPath;
	  }

	 /**
	  * Same lookup as getMemoPreviewPath but builds the _Thumb.png name inline instead of through
	  * getPreviewPath.
	  */
	 public final String getThumbnailPath(final int memoId) {
		    String previewPath = "";
		    String coverTitle = "";

		    if (memoId > 0) {
		      final String[] projection = { "KEY_MEMO_TITLE" };
		      final Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);
		      final Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		      if (cursor != null) {
		        if (cursor.moveToFirst()) {
		          previewPath = cursor.getString(0);
		        }
		        cursor.close();
		      }
		      final int notebookId = getNotebookId(memoId);
		      coverTitle = getNotebookCoverTitle(notebookId);
		    }
		    previewPath = DioNotePlusApp.PATH_EXTERNAL_ROOT + "/" + coverTitle + "/" + "images/" + previewPath + "_Thumb.png";
		    return previewPath;
		  }
	 
	 /**
	  * Rewrites the indexes of the notebook's live memos to 0, 1, 2 and so on in their current
	  * index order, closing gaps. For ids 7, 3, 9 in that order the statement is UPDATE MemoRecord
	  * SET KEY_MEMO_INDEX = CASE _id WHEN 7 THEN '0' WHEN 3 THEN '1' WHEN 9 THEN '2' END WHERE _id
	  * IN (7,3,9).
	  */
	 public final void renumberMemoIndexes(final int notebookId) {
		    if (notebookId == -1) {
		      return;
		    }
		    final String[] columns = { "_id", "KEY_MEMO_INDEX" };
		    final String getRecordData = "KEY_NOTEBOOK_ID='" + notebookId
		        + "' AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
		    final String sortOrder = MemoRecordStore.getSortOrder(1);
		    final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, columns, getRecordData, null, sortOrder);
		    String update = "";
		    if (cursor != null) {
		      if (cursor.moveToFirst()) {
		        final String start_update = "UPDATE MemoRecord SET KEY_MEMO_INDEX = CASE _id ";
		        update = start_update;
		        int index = 0;
		        String rowIDs = "END WHERE _id IN (";
		        do {
		          update += "WHEN " + cursor.getInt(0) + " THEN '" + index + "' ";

		          // The last id closes the IN list with a parenthesis instead of a comma.
		          if (cursor.isLast()) {
		            rowIDs += cursor.getInt(0) + ")";
		          }
		          else {
		            rowIDs += cursor.getInt(0) + ",";
		          }
		          index++;

		        } while (cursor.moveToNext());

		        update += rowIDs;

		        try {
		          // One statement updates every row, so an empty notebook never reaches here; a
		          // failing statement is printed and the indexes stay as they were.
		          db.execSQL(update);
		        }
		        catch (final Exception e) {
		          e.printStackTrace();
		        }
		      }
		      cursor.close();

		    }
		  }

	
	  /**
	   * Shifts down by one every row of the notebook whose index is above memoIndex, flagged rows
	   * included, since the WHERE has no deleted filter. Returns false without writing when either
	   * argument is -1.
	   */
	  public final boolean decrementIndexesAfter(final int notebookId, final int memoIndex) {
	    if ((notebookId == -1) || (memoIndex == -1)) {
	      return false;
	    }
	    String sql = "UPDATE MemoRecord SET KEY_MEMO_INDEX=KEY_MEMO_INDEX-1 WHERE KEY_NOTEBOOK_ID='" + notebookId
	        + "' AND KEY_MEMO_INDEX>" + memoIndex;
	    db.execSQL(sql);
	    return true;
	  }

	  /**
	   * True only when the memo exists, is not flagged deleted, its notebook has a cover title and
	   * its saved file exists as a regular file; sketch memos also need their drawings folder.
	   */
	  public final boolean isMemoFileIntact(int memoID) {

		    if (memoID < 0) {
		      return false;
		    }
		    String coverTitle = null;
		    final String[] columns = MemoColumns.columnNames;
		    final Cursor cursor = contentResolver.query(
		        ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoID), columns, null, null, null);

		    if (cursor == null) {
		      return false;
		    }

		    if (cursor.moveToFirst()) {
		      // Column positions come from MemoColumns constants, which match because the
		      // projection is MemoColumns.columnNames in its filled order.
		      final int isDeleted = cursor.getInt(MemoColumns.isDeletedColumn);
		      // A memo in the recycle bin does not count.
		      if (isDeleted != 0) {
		        cursor.close();
		        return false;
		      }

		      int memoType = cursor.getInt(MemoColumns.memoTypeColumn);
		      int nbID = cursor.getInt(MemoColumns.notebookIdColumn);
		      if (nbID >= 0) {
		        // The cover title comes from the shared notebook store rather than from
		        // getNotebookCoverTitle.
		        coverTitle = DioNoteRecordStoreHolder.getInstance(context).getCoverTitleById(nbID);
		      }
		      String memoTitle = cursor.getString(MemoColumns.titleColumn);
		      if ((coverTitle == null) || (memoTitle == null)) {
		      	cursor.close();
		      	return false;
		      }

		      String path = Utils.makeSavedFilePath(coverTitle, memoTitle);
		      if (path == null) {
		      	cursor.close();
		      	return false;
		      }
		      File f = new File(path);
		      if (!(f.exists() && f.isFile())) {
		      	cursor.close();
		      	return false;
		      }

		      boolean bFlag = true;
		      if (memoType == MemoType.SKETCH_MEMO.ordinal()) {
		      	String rootDir = DioNotePlusApp.PATH_EXTERNAL_ROOT + "/" + coverTitle;
		        File drawingsPath = new File(rootDir, "/drawings/" + memoTitle);
		        if (!(drawingsPath.exists() && drawingsPath.isDirectory())) {
		        	cursor.close();
		        	return false;
		        }

		        // A sketch needs at least three files in its drawings folder.
		        File[] files = drawingsPath.listFiles();
		        if (files.length < 3) {
		        	bFlag = false;
		        }
		      }
		      cursor.close();
		      return bFlag;
		    }
		    else {
		      cursor.close();
		    }
		    return false;
		}
	  
	 /**
	  * Maps a sort type to an ORDER BY clause: 2 to 8 pick index descending, created time,
	  * modified time or localized title in either direction, and every other value, 0 and 1
	  * included, gives index ascending.
	  */
	 public static String getSortOrder(final int sortType) {

		    String order;
		    switch (sortType) {
		      case 2:
		        order = "KEY_MEMO_INDEX DESC";
		        break;
		      case 3:
		        order = "KEY_CREATED_TIME ASC";
		        break;
		      case 4:
		        order = "KEY_CREATED_TIME DESC";
		        break;
		      case 5:
		        order = "KEY_MODIFIED_TIME ASC";
		        break;
		      case 6:
		        order = "KEY_MODIFIED_TIME DESC";
		        break;
		      case 7:
		        order = "KEY_MEMO_TITLE COLLATE LOCALIZED ASC";
		        break;
		      case 8:
		        order = "KEY_MEMO_TITLE COLLATE LOCALIZED DESC";
		        break;
		      default:
		        order = "KEY_MEMO_INDEX ASC";
		        break;
		    }
		    return order;
		  }


	  /**
	   * Live memos of the notebook in the provider's default order, since the sort order passed on
	   * is null.
	   */
	  public final ArrayList listNotebookMemos(final int notebookId) {
		    return listMemosSorted(notebookId, null);
		  }
	  
	  /**
	   * Unlike getMemoIds, returns an empty list rather than null when nothing matches; each item
	   * is filled from all columns.
	   */
	  public final ArrayList listMemosSorted(final int notebookId, String sortOrder) {
		    final ArrayList memos = new ArrayList();
		    final String[] columns = MemoColumns.columnNames;
		    String where = "KEY_NOTEBOOK_ID='" + notebookId + "'";
		    where += " AND (KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)";
		    final Cursor cursor = contentResolver.query(MemoRecordColumns.CONTENT_URI, columns, where, null, sortOrder);
		    if (cursor != null) {
		      if (cursor.moveToFirst()) {
		        do {
		          final MemoItem item = new MemoItem();
		          item.loadFromCursor(context, cursor);
		          memos.add(item);
		        }
		        while (cursor.moveToNext());
		      }
		      cursor.close();
		    }

		    return memos;
		  }

}
