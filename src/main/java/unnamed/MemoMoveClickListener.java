/*
 * Moves the current memo to the notebook picked in a dialog, mapping the picked index onto the
 * notebooks list by skipping the current notebook's slot. A missing target folder aborts, and in
 * move mode picking the memo's own notebook just ends move mode. Otherwise the page's notebook,
 * folder, index and title are rewritten. In move mode its files are renamed into the new folder,
 * the database row is updated or replaced, the old notebook is adjusted, widgets are notified, and
 * a remaining page is loaded. When the notebook being viewed has no memos left, the activity
 * finishes with a result.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public final class MemoMoveClickListener implements DialogInterface.OnClickListener {
    final MemoEditActivity activity;
	/**
	 * Used as an in-progress marker: the object added in onClick makes size() greater than 0, and
	 * the guard at the top then ignores clicks until the list is cleared.
	 */
	private final ArrayList selectedMemos;
	private final NotebookManager notebookManager;
	/**
	 * Dialog position which maps to which + 1 from the current notebook's index onward, so the
	 * dialog's items omit that notebook.
	 */
	private final ArrayList notebooks;
	
	public MemoMoveClickListener(MemoEditActivity activity, ArrayList selectedMemos, NotebookManager notebookManager, ArrayList notebooks) {
		this.activity = activity;
		this.selectedMemos = selectedMemos;
		this.notebookManager = notebookManager;
		this.notebooks = notebooks;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Ignored when moves are not allowed or when the marker from an earlier click is still in
		// the list.
		if ((!MemoEditActivity.isMoveAllowed(activity)) || (selectedMemos.size() > 0)) return;
		// Pages with a negative id are not moved.
		if (MemoEditActivity.getCurrentPage(activity).id < 0) return;

        // marks a click as in progress so that further clicks are ignored
        selectedMemos.add(new Object());

        // list positions at or after the skipped index are shifted by one
		if (!this.notebookManager.hasNotebookDirectory(((NotebookInfo)this.notebooks.get(which >= MemoEditActivity.getCurrentNotebookIndex(activity) ? which + 1 : which)).id)) {
			// Target folder missing: shows a toast and clears the marker so another pick is
			// possible.
			MemoEditActivity.getToaster(activity).getToastForResource(R.string.notebook_not_exist).show();
			this.selectedMemos.clear();
			return;
		}

		// In move mode, picking the memo's current notebook only leaves move mode; no files or
		// records are touched.
		if ((MemoEditActivity.isMoveMode(activity)) && (MemoEditActivity.getCurrentPage(activity).notebookId == ((NotebookInfo)this.notebooks.get(which >= MemoEditActivity.getCurrentNotebookIndex(activity) ? which + 1 : which)).id)) {
			MemoEditActivity.endMoveMode(activity);
			this.selectedMemos.clear();
			return;
		}

        // oldPage is built before any field of the current page changes, and the later steps read
        // the old paths, id, notebook id and index from it.
        MemoItem oldPage = new MemoItem(MemoEditActivity.getCurrentPage(activity));
		// Same index mapping as above: with the current notebook at list index 2, dialog items 0
		// and 1 select notebooks 0 and 1, and item 2 selects notebook 3.
		MemoEditActivity.setNotebookId(activity, ((NotebookInfo)this.notebooks.get(which >= MemoEditActivity.getCurrentNotebookIndex(activity) ? which + 1 : which)).id);

        MemoEditActivity.onNotebookChanged(activity);

        MemoEditActivity.getCurrentPage(activity).notebookId = MemoEditActivity.getNotebookId(activity);
        String folderName = ((NotebookInfo)this.notebooks.get(which >= MemoEditActivity.getCurrentNotebookIndex(activity) ? which + 1 : which)).folderName;

        String message = "";String completeMessage = "";

        MemoEditActivity.getCurrentPage(activity).folderName = folderName;
        // The new index is the target notebook's memo count, so a target holding 5 memos gives the
        // page index 5; the title comes from nextMemoTitle for that notebook.
        MemoEditActivity.getCurrentPage(activity).index = MemoEditActivity.getNotebookStore(activity).countMemos(MemoEditActivity.getNotebookId(activity));
        MemoEditActivity.getCurrentPage(activity).title = MemoEditActivity.getNotebookStore(activity).nextMemoTitle(MemoEditActivity.getNotebookId(activity));

        // Called with the drawings path of the target folder under the data path before any file
        // is renamed into that folder.
        FileUtils.createPath(new StringBuilder(String.valueOf(DioNotePlusApp.dataPath)).append("/").append(folderName).append("/drawings").toString(), false, false);

        // Outside move mode, both messages stay empty and no files or records are changed by this
        // block.
        if (MemoEditActivity.isMoveMode(activity)) {
            // Folder names longer than 8 characters are cut to 8 plus an ellipsis; for example,
            // 'Groceries' becomes 'Grocerie...'.
            if ((((NotebookInfo)this.notebooks.get(which >= MemoEditActivity.getCurrentNotebookIndex(activity) ? which + 1 : which)).folderName).length() > 8) {
                message = new StringBuilder(String.valueOf(activity.getString(R.string.memo_move_message1))).append("'").append(((NotebookInfo)this.notebooks.get(which >= MemoEditActivity.getCurrentNotebookIndex(activity) ? which + 1 : which)).folderName.substring(0, 8)).append("...'").toString();
            } else {
                message = new StringBuilder(String.valueOf(activity.getString(R.string.memo_move_message1))).append("'").append(((NotebookInfo)this.notebooks.get(which >= MemoEditActivity.getCurrentNotebookIndex(activity) ? which + 1 : which)).folderName).append("'").toString();
            }
            completeMessage = activity.getString(R.string.complete_move_memo);

            MemoItem newPage = MemoEditActivity.getCurrentPage(activity);
            // Renames are nested: the thumbnail moves only if the memo file existed, and the
            // preview only if the thumbnail did. A sketch's drawings directory moves only if all
            // three did.
            File memoFile = new File(oldPage.getSavedFilePath());
            if (memoFile.exists()) {
                memoFile.renameTo(new File(newPage.getSavedFilePath()));
                File thumbnailFile = new File(oldPage.getThumbImagePath());
                if (thumbnailFile.exists()) {
                    thumbnailFile.renameTo(new File(newPage.getThumbImagePath()));
                    File previewFile = new File(oldPage.getPreviewImagePath());
                    if (previewFile.exists()) {
                        previewFile.renameTo(new File(newPage.getPreviewImagePath()));
                        if (oldPage.memoType == MemoType.SKETCH_MEMO) {
                            // A sketch's pattern directory is named after the memo title inside
                            // the drawings path, so the new title gives the new directory name.
                            File patternPath = new File(new StringBuilder(String.valueOf(oldPage.getDrawingsPath())).append("/").append(oldPage.title).toString());
                            if ((patternPath.exists()) && (patternPath.isDirectory())) {
                                patternPath.renameTo(new File(new StringBuilder(String.valueOf(newPage.getDrawingsPath())).append("/").append(newPage.title).toString()));
                            }

                        }
                    }

                }
            }

            MemoRecordStore store = MemoEditActivity.getNotebookStore(activity);
            MemoItem movedPage = MemoEditActivity.getCurrentPage(activity);

            // The record is addressed by the old page's id, while notebook, title and index come
            // from the rewritten page.
            int memoId = oldPage.id;
            String references = store.getEvernoteId(memoId);

            long now = Calendar.getInstance().getTimeInMillis();

            int notebookId = movedPage.notebookId;

            String title = movedPage.title;

            Uri uri = ContentUris.withAppendedId(MemoRecordColumns.CONTENT_URI, memoId);

            ContentValues cv = new ContentValues();

            // This branch is taken when getEvernoteId returns a non-null, non-empty string for the
            // memo.
            if ((references != null) && (!references.isEmpty()) && (references.split("\n").length > 0)) {
                // the original record is marked deleted and a new one is inserted in the target notebook
                cv.put("KEY_MODIFIED_TIME", Long.valueOf(now));
                cv.put("KEY_IS_DELETED_MEMO", Integer.valueOf(1));
                store.contentResolver.update(uri, cv, null, null);

                // The new row keeps oldPage.createdTime and is stamped now + 1000 ms, the same
                // stamp the other branch uses.
                store.insertMemoDetailed(notebookId, title, -1, oldPage.createdTime, 1000L + now, movedPage.memoType.ordinal(), "", movedPage.singlePage, movedPage.folderName, movedPage.strokeInfo);
            } else {
                // Only usable values are written: a notebook id other than -1, a non-null title
                // and a non-negative index. The modified time is always written.
                if (notebookId != -1) {
                    cv.put("KEY_NOTEBOOK_ID", Integer.valueOf(notebookId));
                }

                if (title != null) {
                    cv.put("KEY_MEMO_TITLE", title);
                }

                if (movedPage.index >= 0) {
                    cv.put("KEY_MEMO_INDEX", Integer.valueOf(movedPage.index));
                }

                // now + 1000 ms keeps the target's stamp one second after the stamp given to the
                // old notebook's folder below.
                cv.put("KEY_MODIFIED_TIME", Long.valueOf(1000L + now));
                store.contentResolver.update(uri, cv, null, null);
                store.setFileModifiedTime(notebookId, movedPage.folderName, 1000L + now);

                store.updateCoverIndex(notebookId);
            }

            int oldNotebookId = oldPage.notebookId;

            int oldIndex = oldPage.index;

            // For the old notebook, the folder time is set to now, then decrementIndexesAfter runs
            // with the memo's old index, and then its cover index is updated.
            store.setFileModifiedTime(oldNotebookId, oldPage.folderName, now);

            store.decrementIndexesAfter(oldNotebookId, oldIndex);
            store.updateCoverIndex(oldNotebookId);
            // Widgets get a delete event for the memo's old notebook and index, and an
            // add-or-change event for the target notebook.
            Utils.sendWidgetDeleteMemoEvent(activity, memoId, oldIndex, oldNotebookId);
            Utils.sendWidgetAddOrChangeMemoEvent(activity, notebookId);

            InkSearchUtils.getSearchStatus(memoId, oldNotebookId);

            // The target id is kept for the search sync, and the activity switches back to the old
            // notebook so the editor loads one of the memos that remain there.
            int targetNotebookId = MemoEditActivity.getNotebookId(activity);

            MemoEditActivity.setNotebookId(activity, oldPage.notebookId);

            String oldFolderName = oldPage.folderName;

            ArrayList<MemoItem> pageList = MemoEditActivity.getNotebookStore(activity).listNotebookMemos(MemoEditActivity.getNotebookId(activity));

            NotebookInfo targetNotebook = null;
            // Old notebook now empty: shows the message, then returns RESULT_OK (-1) with the
            // notebook id and a full-refresh flag. It calls syncNotebookMemos for the target
            // folder, finishes and clears the marker.
            if (pageList.size() == 0) {
                MemoEditActivity.showMessage(activity, message, completeMessage);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("notebookID", MemoEditActivity.getNotebookId(activity));
                resultIntent.putExtra("isAllRefresh", true);
                activity.setResult(-1, resultIntent);

                targetNotebook = this.notebookManager.getNotebook(targetNotebookId);
                if (targetNotebook != null) {
                    activity.getApplicationContext();
                    InkSearchUtils.syncNotebookMemos(MemoEditActivity.getNotebookStore(activity), targetNotebook.folderName);
                }

                activity.finish();
                this.selectedMemos.clear();

                return;
            }

            // Picks the next page. For example, old index 3 in a list of 5 loads item 2, and old
            // index 0 loads item 0. A single remaining memo with old index 4 fails the first two
            // tests and loads item 0.
            if ((pageList.size() > 1) && (oldPage.index > 0)) {
                MemoEditActivity.loadPage(activity, (MemoItem)pageList.get(oldPage.index - 1));
            } else if (oldPage.index == 0) {
                MemoEditActivity.loadPage(activity, (MemoItem)pageList.get(oldPage.index));
            } else if (pageList.size() != 0) {
                MemoEditActivity.loadPage(activity, (MemoItem)pageList.get(0));
            }

            targetNotebook = this.notebookManager.getNotebook(targetNotebookId);
            if (targetNotebook != null) {
                activity.getApplicationContext();
                InkSearchUtils.syncNotebookMemos(MemoEditActivity.getNotebookStore(activity), targetNotebook.folderName);
            }
        }

        // Reached from both modes once the early exits have been passed.
        MemoEditActivity.endMoveMode(activity);

        MemoEditActivity.showMessage(activity, message, completeMessage);

        // If the activity's notebook now has no memos, the activity finishes with RESULT_OK and
        // the notebook id. The full-refresh flag is added only when isAllRefreshNeeded returns
        // true.
        if (MemoEditActivity.getNotebookStore(activity).countMemos(MemoEditActivity.getNotebookId(activity)) <= 0) {
            Intent resultIntent = new Intent();

            resultIntent.putExtra("notebookID", MemoEditActivity.getNotebookId(activity));

            if (MemoEditActivity.isAllRefreshNeeded(activity)) {
                resultIntent.putExtra("isAllRefresh", true);
            }

            activity.setResult(-1, resultIntent);

            this.selectedMemos.clear();

            activity.finish();
        } else if (MemoEditActivity.getEditMode(activity) == 0) {
            MemoEditActivity.getTextEditor(activity).refresh();

            MemoEditActivity.updateViews(activity);
        }

        // oldPage is cleared last, after every use of its paths, ids and index.
        oldPage.clear();
	}
}
