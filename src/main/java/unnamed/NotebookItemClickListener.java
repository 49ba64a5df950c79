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
		int notebookId = ((Cursor) parent.getItemAtPosition(position)).getInt(ColumnIndexes.idIndex);

		String title = ((Cursor) parent.getItemAtPosition(position)).getString(ColumnIndexes.coverTitleIndex);
		
		int count = NotebookCollection.getNotebookDb(this.collection).getNotebookMemoCount(notebookId);

		if(NotebookCollection.getSelectedNotebookId(this.collection) != notebookId)
		{	
			String selection = "KEY_NOTEBOOK_ID='" + notebookId + "'";
			Cursor cursor = NotebookCollection.getMemoDb(this.collection).queryMemoSummaries(selection, 1);

			if(NotebookCollection.getMemoPanel(this.collection).getVisibility() != View.VISIBLE)
			{
				NotebookCollection.getMemoAdapter(this.collection).setScrolling(true);
			}
			
			NotebookCollection.getMemoAdapter(this.collection).changeCursor(cursor);
			NotebookCollection.getMemoAdapter(this.collection).notifyDataSetChanged();

			NotebookCollection.setSelectedNotebookId(this.collection, notebookId);

			if(NotebookCollection.getTitleView(this.collection) != null)
			{
				NotebookCollection.getTitleView(this.collection).setText(title);
			}

			if(NotebookCollection.getCountView(this.collection) != null)
			{
				NotebookCollection.getCountView(this.collection).setText(String.valueOf(count));
			}

			if(NotebookCollection.getMemoPanel(this.collection).getVisibility() != View.VISIBLE) NotebookCollection.setMemoPanelVisible(this.collection, true);
			
			NotebookCollection.setSelectedPosition(this.collection, position);

			if(NotebookCollection.getMemoListView(this.collection) != null) NotebookCollection.getMemoListView(this.collection).smoothScrollToPosition(0);
		}
		else
		{
			/* Toggle the memo list card */
			if(NotebookCollection.getMemoPanel(this.collection).getVisibility() == View.VISIBLE)
			{
				NotebookCollection.setMemoPanelVisible(this.collection, false);

				NotebookCollection.setSelectedPosition(this.collection, -1);
			}
			else
			{
				NotebookCollection.getMemoAdapter(this.collection).setScrolling(true);
				
				NotebookCollection.setMemoPanelVisible(this.collection, true);
				
				NotebookCollection.setSelectedPosition(this.collection, position);
			}
		}
	}
}
