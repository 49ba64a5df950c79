/*
 * Toggles one of two overflow popups from the drop-down button. The view mode and the memo panel's
 * visibility decide which popup is used. Clicking while that popup is open dismisses it. Otherwise
 * its search entry is enabled only when at least one notebook exists, and the popup is shown under
 * the button.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the toggle button of the drop-down toggle is clicked. */
public final class DropDownClickListener implements View.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public DropDownClickListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final void onClick(View view) 
	{
		/* Create the popup menus on first use */
		if(NotebookCollection.getSmallOverflowMenu(this.collection) == null || NotebookCollection.getLargeOverflowMenu(this.collection) == null) NotebookCollection.createOverflowMenus(this.collection);
		
		// The large popup is used in small mode, or in large mode while the memo panel is hidden;
		// every other case, including large mode with the panel visible and any other mode, uses
		// the small popup.
		if((NotebookCollection.getViewMode(collection) == NotebookViewType.NOTEBOOK_LARGE && NotebookCollection.getMemoGridWrap(this.collection).getVisibility() != View.VISIBLE) 
				|| NotebookCollection.getViewMode(this.collection) == NotebookViewType.NOTEBOOK_SMALL) 
		{
			if(NotebookCollection.getLargeOverflowMenu(this.collection) != null)
			{
				if(NotebookCollection.getLargeOverflowMenu(this.collection).isShowing())
				{
					NotebookCollection.getLargeOverflowMenu(this.collection).dismiss();
				}
				else
				{
					if(NotebookCollection.getSearchLabel(this.collection) != null)
					{
						// A notebook count of zero or less disables the search label, so search is
						// unavailable on an empty collection.
						if(NotebookCollection.getNotebookManager(this.collection).getNotebookCount() <= 0)
						{
							NotebookCollection.getSearchLabel(this.collection).setEnabled(false);
						}
						else
						{
							NotebookCollection.getSearchLabel(this.collection).setEnabled(true);
						}

					}
					// The popup is anchored to the clicked view and shifted 20 pixels upward.
					NotebookCollection.getLargeOverflowMenu(this.collection).showAsDropDown(view, 0, -20);
				}
			}
		}
		else
		{
			if(NotebookCollection.getSmallOverflowMenu(this.collection) != null)
			{
				if(NotebookCollection.getSmallOverflowMenu(this.collection).isShowing())
				{
					NotebookCollection.getSmallOverflowMenu(this.collection).dismiss();
				}
				else
				{
					if(NotebookCollection.getSearchLabel(this.collection) != null)
					{
						if(NotebookCollection.getNotebookManager(this.collection).getNotebookCount() <= 0)
						{
							NotebookCollection.getSearchItem(this.collection).setEnabled(false);
						}
						else
						{
							NotebookCollection.getSearchItem(this.collection).setEnabled(true);
						}
					}

					NotebookCollection.getSmallOverflowMenu(this.collection).showAsDropDown(view, 0, -20);
				}
			}
		}
	}
}
