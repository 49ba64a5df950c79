package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the cancel button of the progress dialog is clicked. */
public final class NotebookSyncCancelListener implements View.OnClickListener
{
	/* Parent class */
	final NotebookCollection collection;

	public NotebookSyncCancelListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public void onClick(View v)
	{
		if(NotebookCollection.getSyncManager(this.collection) != null)
		{
			NotebookCollection.getSyncManager(this.collection).setIsCancelSync(true);
		}
	}
}
