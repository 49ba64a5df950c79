/*
 * Moves the activity to the mode with the next id when the mode button is clicked. Under the
 * shared memo-creating flag it closes any open overflow popup and clears the current notebook and
 * small-list selection. It then applies and saves the new mode and sets the button's image to
 * match before releasing the flag.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the display mode switching button is clicked. */
public final class ViewModeClickListener implements View.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public ViewModeClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final synchronized void onClick(View view) 
	{
		if(NotebookCollection.isMemoCreating(this.collection)) return;
		
		NotebookCollection.setMemoCreating(this.collection, true);
		
		if(NotebookCollection.getSmallOverflowMenu(this.collection) != null && NotebookCollection.getSmallOverflowMenu(this.collection).isShowing()) 
		{
			NotebookCollection.getSmallOverflowMenu(this.collection).dismiss();
		}

		if(NotebookCollection.getLargeOverflowMenu(this.collection) != null && NotebookCollection.getLargeOverflowMenu(this.collection).isShowing()) 
		{
			NotebookCollection.getLargeOverflowMenu(this.collection).dismiss();
		}

		NotebookCollection.setCurrentNotebookId(this.collection, -1);

		// The id is the current mode's ordinal plus one, so ordinal 0 gives 1; both applyViewMode
		// and saveViewModeOrdinal receive this value.
		int id = NotebookCollection.getViewMode(this.collection).ordinal() + 1;

		// The selection is cleared while the old mode is still in place, before applyViewMode
		// switches it.
		if(NotebookCollection.getViewMode(this.collection) == NotebookViewType.NOTEBOOK_SMALL)
		{
			((NotebookListAdapter) NotebookCollection.getSmallAdapter(this.collection)).setSelectedPosition(-1);
		}

		this.collection.applyViewMode(id);

		NotebookCollection.saveViewModeOrdinal(this.collection, id);

		if(NotebookCollection.getViewMode(this.collection) != null)
		{
			// The clicked view is cast to ImageView, so this listener must be attached to an image
			// view.
			switch(NotebookCollection.getViewMode(this.collection))
			{
				case NOTEBOOK_LARGE:
				{
					((ImageView) view).setImageResource(R.drawable.btn_view_mode01);
					break;
				}
				case NOTEBOOK_SMALL:
				{
					((ImageView) view).setImageResource(R.drawable.btn_view_mode03);
					break;
				}
				case MEMO:
				{
					((ImageView) view).setImageResource(R.drawable.btn_view_mode02);
					break;
				}
			}
		}
		
		NotebookCollection.setMemoCreating(this.collection, false);
	}
}
