package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the cancel button of the progress dialog is clicked. */
public final class CancelSyncClickListener2 implements View.OnClickListener
{
	/* Parent class */
	final NotebookCollection collection;

	public CancelSyncClickListener2(final NotebookCollection _collection)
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
