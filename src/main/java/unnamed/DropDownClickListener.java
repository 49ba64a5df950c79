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
		if(NotebookCollection.getPanelMenuPopup(this.collection) == null || NotebookCollection.getMenuPopup(this.collection) == null) NotebookCollection.createMenuPopups(this.collection);
		
		if((NotebookCollection.getViewType(collection) == NotebookViewType.NOTEBOOK_LARGE && NotebookCollection.getMemoPanel(this.collection).getVisibility() != View.VISIBLE) 
				|| NotebookCollection.getViewType(this.collection) == NotebookViewType.NOTEBOOK_SMALL) 
		{
			if(NotebookCollection.getMenuPopup(this.collection) != null)
			{
				if(NotebookCollection.getMenuPopup(this.collection).isShowing())
				{
					NotebookCollection.getMenuPopup(this.collection).dismiss();
				}
				else
				{
					if(NotebookCollection.getMenuEditItem(this.collection) != null)
					{
						if(NotebookCollection.getNotebookDb(this.collection).getNotebookCount() <= 0)
						{
							NotebookCollection.getMenuEditItem(this.collection).setEnabled(false);
						}
						else
						{
							NotebookCollection.getMenuEditItem(this.collection).setEnabled(true);
						}

					}
					NotebookCollection.getMenuPopup(this.collection).showAsDropDown(view, 0, -20);
				}
			}
		}
		else
		{
			if(NotebookCollection.getPanelMenuPopup(this.collection) != null)
			{
				if(NotebookCollection.getPanelMenuPopup(this.collection).isShowing())
				{
					NotebookCollection.getPanelMenuPopup(this.collection).dismiss();
				}
				else
				{
					if(NotebookCollection.getMenuEditItem(this.collection) != null)
					{
						if(NotebookCollection.getNotebookDb(this.collection).getNotebookCount() <= 0)
						{
							NotebookCollection.getPanelMenuEditItem(this.collection).setEnabled(false);
						}
						else
						{
							NotebookCollection.getPanelMenuEditItem(this.collection).setEnabled(true);
						}
					}

					NotebookCollection.getPanelMenuPopup(this.collection).showAsDropDown(view, 0, -20);
				}
			}
		}
	}
}
