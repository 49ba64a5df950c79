package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/** An empty click listener for a dialog button. */
public final class RenameNotebookOkListener implements DialogInterface.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public RenameNotebookOkListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
