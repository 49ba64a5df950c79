package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/** An empty method for a dialog with auto-dismissal setting. */
public final class DeleteNotebookOkListener implements DialogInterface.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public DeleteNotebookOkListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
