/*
 * Handles the create button of the notebook screen, guarded by the activity's memo-creating flag.
 * While that flag is set, a click does nothing. Otherwise any open overflow popup is closed. If
 * the memo panel is visible in large or small mode, a memo is opened in the current notebook;
 * otherwise the default notebooks are initialized.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the create-memo button is clicked. */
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
		// The flag is tested and set inside a synchronized method, so two clicks on this listener
		// cannot both pass the check.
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
		
		if((NotebookCollection.getViewMode(this.collection) == NotebookViewType.NOTEBOOK_LARGE && NotebookCollection.getMemoGridWrap(this.collection).getVisibility() == View.VISIBLE) ||
		   (NotebookCollection.getViewMode(this.collection) == NotebookViewType.NOTEBOOK_SMALL && NotebookCollection.getMemoGridWrap(this.collection).getVisibility() == View.VISIBLE)) 
		{
			this.collection.openCreateMemo(NotebookCollection.getCurrentNotebookId(this.collection));
		} 
		else 
		{
			NotebookCollection.initializeDefaultNotebooks(this.collection);
		}
	}
}
