/*
 * Keeps notebook rows in the shared record stores in step with per-notebook folders under
 * DioNotePlusApp.notebookRootPath. Both constructors run init, which takes the notebook and memo
 * stores; loadNotebooks then fills the notebooks list from a cursor and rewrites each folder's
 * notebook.xml along the way. Creating a notebook builds the folder tree and XML before inserting
 * the row, so the new id is known only at the end. Deleting removes the folder first, then the
 * memo rows and the notebook row. Renaming and cover changes adjust files, then update the row's
 * title, type and modified time.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class NotebookManager {
	public DioNoteRecordStore notebookDb;
	/**
	 * Passed as the sort method by loadNotebooks and getNotebook; queryNotebooks takes its own
	 * value instead.
	 */
	public int sortOrder = 4;
	/**
	 * Holds NotebookInfo objects added by loadNotebooks.
	 */
	public ArrayList notebooks;
	private Context context;
	private MemoRecordStore memoDb;

	public NotebookManager(Context context) {
	    init(context);
	}

	public NotebookManager(Context context, int sortOrder) {
	    this.sortOrder = sortOrder;
	    init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		
		if (this.notebooks == null) {
			this.notebooks = new ArrayList();
		}
		else {
			this.notebooks.clear();
		}

		this.notebookDb = DioNoteRecordStoreHolder.getInstance(this.context);
		this.memoDb = MemoRecordStore.getInstance(this.context);
	}

	/**
	 * Appends to notebooks without clearing it, so each call adds every row again.
	 */
	public final void loadNotebooks() {
		if (this.notebookDb != null) {
			Cursor localCursor = this.notebookDb.queryNotebooks(null, null, this.sortOrder, true);

			// A null cursor or an empty result leaves the list unchanged.
			if ((localCursor != null) && (localCursor.moveToFirst()))
				do {
					NotebookInfo notebookInfo = new NotebookInfo();
					notebookInfo.id = localCursor.getInt(ColumnIndexes.idIndex);
					// The cover-title column serves as the folder name and the cover-image-type
					// column as the order.
					notebookInfo.folderName = localCursor.getString(ColumnIndexes.coverTitleIndex);
					notebookInfo.order = localCursor.getInt(ColumnIndexes.coverImageTypeIndex);
					notebookInfo.createdTime = localCursor.getLong(ColumnIndexes.createdTimeIndex);
					notebookInfo.modifiedTime = localCursor.getLong(ColumnIndexes.modifiedTimeIndex);
					notebookInfo.memoCount = localCursor.getInt(ColumnIndexes.memoCountIndex);
					
					// The XML is rewritten from the row values; an IOException is only printed,
					// and the notebook is still added.
					String notebookPath = DioNotePlusApp.notebookRootPath + "/" + notebookInfo.folderName;
					try {
						NotebookXml.saveNotebook(notebookPath + "/notebook.xml", notebookInfo);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					this.notebooks.add(notebookInfo);
				} while (localCursor.moveToNext());
			if (localCursor != null)
				localCursor.close();
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public final Cursor queryNotebooks(int sort_method) {
		return this.notebookDb.queryNotebooks(null, null, sort_method, true);
	}

	public final NotebookInfo getNotebook(int notebook_id) {
		NotebookInfo notebookInfo = null;

		if (this.notebookDb != null) {
			// The id is put into the selection text, so id 7 gives _id='7'.
			String sql = "_id='" + notebook_id + "'";
			Cursor localCursor = this.notebookDb.queryNotebooks(null, sql, this.sortOrder, false);

			if (localCursor != null) {
				// Null is returned when the store is missing, the cursor is null or no row
				// matches; only the first row is read.
				if (localCursor.moveToFirst()) {
					notebookInfo = new NotebookInfo();
					notebookInfo.id = localCursor.getInt(ColumnIndexes.idIndex);
					notebookInfo.folderName = localCursor.getString(ColumnIndexes.coverTitleIndex);
					notebookInfo.order = localCursor.getInt(ColumnIndexes.coverImageTypeIndex);
					notebookInfo.createdTime = localCursor.getLong(ColumnIndexes.createdTimeIndex);
					notebookInfo.modifiedTime = localCursor.getLong(ColumnIndexes.modifiedTimeIndex);
					notebookInfo.memoCount = localCursor.getInt(ColumnIndexes.memoCountIndex);
				}
				localCursor.close();
			}
		}
		return notebookInfo;
	}

	public final int saveNotebook(NotebookInfo notebookInfo) {
		String folderName = notebookInfo.folderName;
		// A null or empty name is replaced by the store's next default cover title.
		if (folderName == null || folderName.isEmpty()) {
			folderName = notebookDb.nextDefaultCoverTitle();
		}
		
		try {
			// Creates the root folder and its .nomedia file before the notebook's own folders.
			String notebookPath = prepareRootDirectory();
			notebookPath += "/" + folderName;
			FileUtils.createPath(notebookPath, false, false);
			FileUtils.createPath(notebookPath + "/cover", false, false);
			FileUtils.createPath(notebookPath + "/memos", false, false);
			FileUtils.createPath(notebookPath + "/images", false, false);
			
			// Both times are set to the same instant, overwriting whatever the caller supplied.
			notebookInfo.modifiedTime = notebookInfo.createdTime = System.currentTimeMillis();
			notebookInfo.folderName = folderName;
			NotebookXml.saveNotebook(notebookPath + "/notebook.xml", notebookInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// The row is inserted after the files, using the name and times set above; its id is
		// written back into notebookInfo and returned.
		notebookInfo.id = this.notebookDb.insertNotebookWithEvernoteId(0, "", notebookInfo.createdTime, notebookInfo.modifiedTime, notebookInfo.folderName, notebookInfo.order);
		
		return notebookInfo.id;
	}

    public final String getNotebookName(int notebookId) {
        return this.notebookDb.getCoverTitleById(notebookId);
    }

    public final int getNotebookMemoCount(int notebookId) {
        return this.notebookDb.countMemosInNotebook(notebookId, true);
    }

    public final int getNotebookType(int notebookId) {
        return this.notebookDb.getCoverImageType(notebookId);
    }

	/**
	 * The flag is passed on as the stores' "hard" flag (true purges the rows). A soft delete
	 * (false) becomes a purge when the notebook has no Evernote id, or when that id is blank or
	 * holds only newlines.
	 */
	public final void deleteNotebook(int notebookId, boolean markOnly) {
		String evernoteId;
		if (!markOnly) {
			// Only a false flag is re-checked; a true flag is passed on as it is.
			evernoteId = this.notebookDb.getEvernoteId(notebookId);
			markOnly = evernoteId == null || evernoteId.isEmpty() || evernoteId.split("\n").length <= 0;
		}

        // A null name stops everything, so nothing is deleted. The folder is removed before
        // existsNotebook is checked, so it can go even when no row follows.
        String notebookName = getNotebookName(notebookId);
        if (notebookName != null) {
        	deleteNotebookDirectory(notebookName);

            if (this.notebookDb.existsNotebook(notebookId)) {
        		// Memo rows are deleted before the notebook row, with the same flag; the widget is
        		// told only after both.
        		this.memoDb.deleteMemosOfNotebook(notebookId, markOnly);
        		this.notebookDb.deleteNotebook(notebookId, markOnly);
        		Utils.sendWidgetDeleteNotebookEvent(this.context, notebookId);
            }
        }
	}

	/**
	 * Returns false when the image cannot be saved or any exception occurs; otherwise the row is
	 * updated and true returned.
	 */
	public final boolean saveCover(int notebookId, String folderName, int coverType, Bitmap coverImage) {
		boolean result = false;
		
		try {
            File notebookPath = new File(DioNotePlusApp.notebookRootPath + "/" + folderName);

            // cover type 6 uses a custom cover image
            if (coverType == 6) {
            	// With type 6 and a null image, any existing cover file stays and the row is still
            	// updated.
            	if (coverImage != null) {
            		result = FileUtils.saveBitmap(coverImage, notebookPath.getAbsolutePath() + "//cover/cover_image.jpg", Bitmap.CompressFormat.JPEG);
                    if (!result) {
                    	// A failed save returns before the row update, so the stored cover type is
                    	// left unchanged.
                    	return result;
                    }
            	}
            }
            else {
                // Any other cover type removes a previously saved custom image.
                FileUtils.deleteRecursive(notebookPath.getAbsolutePath() + "//cover/cover_image.jpg");
            }

            long modifiedTime = System.currentTimeMillis();
            // Stores folderName as the cover title together with the new type and time.
            this.notebookDb.updateNotebookCover(notebookId, modifiedTime, folderName, coverType);
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        
        return result;
	}

	public final boolean renameNotebook(int notebookId, String newName) {
		boolean result = false;
		
		try {
			// An unknown id gives a null name whose equals call throws; the catch turns that into
			// false.
			String oldName = getNotebookName(notebookId);
            File oldFolder = new File(DioNotePlusApp.notebookRootPath + "/" + oldName);
            File newFolder = new File(DioNotePlusApp.notebookRootPath + "/" + newName);

            // The folder is renamed only when the names differ and the old folder is a directory;
            // a missing folder skips the rename but the row is still updated. A failed rename
            // returns false with the row untouched.
            if (!oldName.equals(newName) && oldFolder.isDirectory() && !oldFolder.renameTo(newFolder)) {
            	return result;
            }
            long modifiedTime = System.currentTimeMillis();
            // The type is read back from the store so the cover type is kept while the title
            // changes.
            this.notebookDb.updateNotebookCover(notebookId, modifiedTime, newName, getNotebookType(notebookId));

            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
		
		return result;
	}

    public final boolean notebookExists(String folderName) {
    	// False when no store is available.
    	return this.notebookDb != null ? this.notebookDb.existsCoverTitle(folderName) : false;
    }

    private static String prepareRootDirectory() {
        FileUtils.createPath(DioNotePlusApp.notebookRootPath, false, false);

        File noMediaFile = new File(DioNotePlusApp.notebookRootPath + "/.nomedia");

        // Calls createNewFile when the marker is absent or is a directory; its return value is
        // ignored.
        if (!noMediaFile.exists() || noMediaFile.isDirectory()) {
            try {
                noMediaFile.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return DioNotePlusApp.notebookRootPath;
    }

	public static void deleteNotebookDirectory(String notebookName) {
		FileUtils.deleteRecursive(DioNotePlusApp.notebookRootPath + "/" + notebookName);
	}

	public static boolean isNotebookDirectory(String notebookName) {
		boolean isNotebook = false;

		if (notebookName != null) {
			File directory = new File(DioNotePlusApp.notebookRootPath, notebookName);
			// True only when both the notebook folder and its memos subfolder exist as
			// directories; a null name gives false.
			if ((directory.exists()) && (directory.isDirectory())) {
				directory = new File(DioNotePlusApp.notebookRootPath + "/" + notebookName, "memos");
				if ((directory.exists()) && (directory.isDirectory()))
					isNotebook = true;
			}
		}

		return isNotebook;
	}

    public final boolean hasNotebookDirectory(int notebookId) {
        // The stored title is passed straight on, so a null title gives false.
        String notebookName = this.notebookDb.getCoverTitleById(notebookId);
        return isNotebookDirectory(notebookName);
    }

    public final int getNotebookCount() {
        DioNoteRecordStore notebookDb = this.notebookDb;
        String[] projection = {"_id"};
        // Counts rows whose deleted flag is '0' or null; -1 means the query returned no cursor.
        Cursor localCursor = notebookDb.contentResolver.query(NotebookRecordContract.contentUri, projection, "KEY_IS_DELETED='0' OR KEY_IS_DELETED is null", null, null);
        int count = -1;
        if (localCursor != null) {
            count = localCursor.getCount();
            localCursor.close();
        }
        return count;
    }

    public final int getMemoCount() {
        MemoRecordStore memoDb = this.memoDb;
        String[] projection = {"_id"};
        // Same rule as getNotebookCount, applied to memo rows and their own deleted flag.
        Cursor localCursor = memoDb.contentResolver.query(MemoRecordColumns.CONTENT_URI, projection, "(KEY_IS_DELETED_MEMO='0' OR KEY_IS_DELETED_MEMO is null)", null, null);
        int count;
        if (localCursor != null) {
            count = localCursor.getCount();
            localCursor.close();
        } else {
            count = -1;
        }
        return count;
    }

    public final int getNotebookIdByName(String folderName) {
	    // -1 when no store is available; otherwise whatever the store returns for that title.
	    return this.notebookDb != null ? this.notebookDb.getNotebookIdByTitle(folderName) : -1;
    }
}
