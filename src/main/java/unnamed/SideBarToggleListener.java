package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the toggle button of the left bar is clicked. */
public final class SideBarToggleListener implements View.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public SideBarToggleListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public final synchronized void onClick(View view) 
	{
		if(NotebookCollection.isBusy(this.collection)) return;

		NotebookCollection.setBusy(this.collection, true);
		
		if(NotebookCollection.getPanelMenuPopup(this.collection) != null && NotebookCollection.getPanelMenuPopup(this.collection).isShowing()) 
		{
			NotebookCollection.getPanelMenuPopup(this.collection).dismiss();
		}

		if(NotebookCollection.getMenuPopup(this.collection) != null && NotebookCollection.getMenuPopup(this.collection).isShowing()) 
		{
			NotebookCollection.getMenuPopup(this.collection).dismiss();
		}
		
		if((NotebookCollection.getViewType(this.collection) == NotebookViewType.NOTEBOOK_LARGE && NotebookCollection.getMemoPanel(this.collection).getVisibility() == View.VISIBLE) ||
		   (NotebookCollection.getViewType(this.collection) == NotebookViewType.NOTEBOOK_SMALL && NotebookCollection.getMemoPanel(this.collection).getVisibility() == View.VISIBLE)) 
		{
			this.collection.closeMemoPanel(NotebookCollection.getSelectedNotebookId(this.collection));
		} 
		else 
		{
			NotebookCollection.toggleSideBar(this.collection);
		}
	}
}
