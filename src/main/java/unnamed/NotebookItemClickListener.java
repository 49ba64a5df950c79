/*
 * Responds to a tap on a notebook in the list. Tapping a different notebook loads its memos from
 * the database into the memo adapter and records it as current. It then updates the grid title and
 * memo count, opens the memo panel if hidden, marks the row and scrolls the grid to the top.
 * Tapping the current notebook again toggles the memo panel and marks or clears the row to match.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the item in the notebook list on the left is clicked. */
public final class NotebookItemClickListener implements AdapterView.OnItemClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public NotebookItemClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, 
			 				final View view, 
			 				final int position, 
			 				final long id) 
	{
		// The item at the position is a cursor row; its id and cover title are read through the
		// column positions held in ColumnIndexes.
		int notebookId = ((Cursor) parent.getItemAtPosition(position)).getInt(ColumnIndexes.idIndex);

		String title = ((Cursor) parent.getItemAtPosition(position)).getString(ColumnIndexes.coverTitleIndex);
		
		int count = NotebookCollection.getNotebookManager(this.collection).getNotebookMemoCount(notebookId);

		if(NotebookCollection.getCurrentNotebookId(this.collection) != notebookId)
		{	
			// The numeric id is quoted into the selection, so notebook 7 gives
			// KEY_NOTEBOOK_ID='7'; the argument 1 is passed through to queryMemoSummaries.
			String selection = "KEY_NOTEBOOK_ID='" + notebookId + "'";
			Cursor cursor = NotebookCollection.getMemoDatabase(this.collection).queryMemoSummaries(selection, 1);

			// Scrolling is flagged on the adapter only when the panel is hidden and about to be
			// opened further down.
			if(NotebookCollection.getMemoGridWrap(this.collection).getVisibility() != View.VISIBLE)
			{
				NotebookCollection.getMemoAdapter(this.collection).setScrolling(true);
			}
			
			NotebookCollection.getMemoAdapter(this.collection).changeCursor(cursor);
			NotebookCollection.getMemoAdapter(this.collection).notifyDataSetChanged();

			NotebookCollection.setCurrentNotebookId(this.collection, notebookId);

			if(NotebookCollection.getGridTitle(this.collection) != null)
			{
				NotebookCollection.getGridTitle(this.collection).setText(title);
			}

			if(NotebookCollection.getMemoCountText(this.collection) != null)
			{
				NotebookCollection.getMemoCountText(this.collection).setText(String.valueOf(count));
			}

			if(NotebookCollection.getMemoGridWrap(this.collection).getVisibility() != View.VISIBLE) NotebookCollection.showMemoPanel(this.collection, true);
			
			NotebookCollection.selectSmallItem(this.collection, position);

			if(NotebookCollection.getMemoGrid(this.collection) != null) NotebookCollection.getMemoGrid(this.collection).smoothScrollToPosition(0);
		}
		else
		{
			/* Toggle the memo list card */
			if(NotebookCollection.getMemoGridWrap(this.collection).getVisibility() == View.VISIBLE)
			{
				NotebookCollection.showMemoPanel(this.collection, false);

				// Passing -1 clears the small-list selection to match the closed panel.
				NotebookCollection.selectSmallItem(this.collection, -1);
			}
			else
			{
				NotebookCollection.getMemoAdapter(this.collection).setScrolling(true);
				
				NotebookCollection.showMemoPanel(this.collection, true);
				
				NotebookCollection.selectSmallItem(this.collection, position);
			}
		}
	}
}
