/*
 * Reacts to events from the large notebook shelf, reading the notebook row from the large
 * adapter's cursor at the given index. An insert shows dialog 8197 with id and position, as a long
 * press in the list does. A remove opens the notebook in place, swapping the shelf for a memo grid
 * filled from the database. A move shows dialog 8200.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

public final class NotebookShelfCallback implements ItemChangeCallback {
    final NotebookCollection notebook;

	public NotebookShelfCallback(NotebookCollection note) {
		notebook = note;
	}

	@Override
	public final void onItemInserted(int index)
	{
		// The position is stored on the activity before the dialog opens, the same as in
		// NoteLongClickListener.
		NotebookCollection.setNotebookPosition(notebook, index);
		Cursor c = (Cursor) NotebookCollection.getLargeAdapter(notebook).getItem(index);

		// The id column is found through ColumnIndexes rather than a fixed index.
		final int id = c.getInt(ColumnIndexes.idIndex);

		Bundle args = new Bundle();
		args.putInt("KEY_NOTE_ID", id);
		args.putInt("KEY_NOTE_POS", index);
		notebook.showDialog(8197, args);
	}

	@Override
	public final void onItemRemoved(int index) {
		// The index is recorded even when storage is missing and nothing else happens.
		notebook.selectedLargePosition = index;
		if (!FileUtils.isExternalStorageMounted()) {
			// External Memory Card unmounted. Do not execute following code.
			NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.sdcard_not_available).show();
		} else {

			Cursor c = (Cursor) NotebookCollection.getLargeAdapter(notebook).getItem(index);
			final int noteId = c.getInt(ColumnIndexes.idIndex);

			Cursor c2 = (Cursor) NotebookCollection.getLargeAdapter(notebook).getItem(index);
			String title = c2.getString(ColumnIndexes.coverTitleIndex);

			// A notebook whose folder is gone is reported and left closed; the check applies only
			// while a manager exists.
			if ((NotebookCollection.getNotebookManager(notebook) != null && !NotebookManager.isNotebookDirectory(title))) {
				NotebookCollection.getMessageToaster(notebook).getToastForResource(R.string.notebook_not_exist).show();
				return;
			}

			// The id is quoted inside the filter string; for example, id 7 gives
			// KEY_NOTEBOOK_ID='7'.
			String where = "KEY_NOTEBOOK_ID='" + noteId + "'";
			NotebookCollection.setCurrentNotebookId(notebook, noteId);

			Cursor memoCursor = NotebookCollection.getMemoDatabase(notebook).queryMemoSummaries(where, 1);
			// The grid's current adapter is adopted as the memo adapter and is then given the new
			// cursor.
			NotebookCollection.setMemoAdapter(notebook, (MemoGridAdapter) NotebookCollection.getMemoGrid(notebook).getAdapter());
			NotebookCollection.getMemoAdapter(notebook).changeCursor(memoCursor);
			NotebookCollection.getMemoAdapter(notebook).notifyDataSetChanged();

			NotebookCollection.getMemoGrid(notebook).setAdapter(NotebookCollection.getMemoAdapter(notebook));
			((MemoGridAdapter)NotebookCollection.getMemoAdapter(notebook)).setSmallMode(false);

			// The back button is shown while the view-mode button and the small notebook list are
			// hidden, switching the screen from the shelf to the memo view.
			NotebookCollection.getBackButton(notebook).setVisibility(View.VISIBLE);
			NotebookCollection.getViewModeButton(notebook).setVisibility(View.GONE);
			NotebookCollection.getSmallNoteLayout(notebook).setVisibility(View.VISIBLE);
			NotebookCollection.getSmallNoteList(notebook).setVisibility(View.GONE);

			// All four margins are reset to zero before these params are applied to the grid
			// wrapper below.
			NotebookCollection.getMemoLayoutParams(notebook).setMargins(
					0,
					0,
					0,
					0);

			NotebookCollection.getMemoGridWrap(notebook).setLayoutParams(NotebookCollection.getMemoLayoutParams(notebook));
			NotebookCollection.getMemoGridWrap(notebook).setBackgroundDrawable(notebook.getResources().getDrawable(
					R.drawable.bg));
			NotebookCollection.getMemoGridWrap(notebook).setVisibility(View.VISIBLE);
			NotebookCollection.getLargeNoteList(notebook).setVisibility(View.GONE);
			NotebookCollection.getMemoAdapter(notebook).notifyDataSetChanged();

			// The grid title is made INVISIBLE, so it keeps its space, while the memo list layout
			// is shown and the title text becomes the notebook name.
			NotebookCollection.getGridTitleLayout(notebook).setVisibility(View.INVISIBLE);
			NotebookCollection.getMemoListLayout(notebook).setVisibility(View.VISIBLE);
			NotebookCollection.updateTitleLayoutMargin(notebook);
			NotebookCollection.getTitleText(notebook).setText(title);
			// Column count, spacing and left, top and right padding come from resources; the
			// bottom padding is fixed at 0.
			NotebookCollection.getMemoGrid(notebook).setNumColumns(
					notebook.getResources().getInteger(
							R.integer.memo_grid_view_colum_count));

			NotebookCollection.getMemoGrid(notebook).setVerticalSpacing(
					notebook.getResources().getDimensionPixelOffset(
							R.dimen.memo_grid_view_vertical_spacing));

			NotebookCollection.getMemoGrid(notebook).setPadding(
					notebook.getResources().getDimensionPixelOffset(
							R.dimen.memo_grid_view_padding_left),
					notebook.getResources().getDimensionPixelOffset(
							R.dimen.memo_grid_view_padding_top),
					notebook.getResources().getDimensionPixelOffset(
							R.dimen.memo_grid_view_padding_right), 0);

			// The title back area is enabled last, once the memo view is fully set up.
			NotebookCollection.getTitleBackLayout(notebook).setEnabled(true);
		}
	}

	@Override
	public final void onItemMoved(int index) {

    	// The moved index is passed to dialog 8200 under KEY_MEMO_ID.
    	Bundle args = new Bundle();
    	args.putInt("KEY_MEMO_ID", index);
    	notebook.showDialog(8200, args);
	}
}
