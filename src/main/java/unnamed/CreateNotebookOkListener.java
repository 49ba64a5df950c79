/*
 * Click listener for a dialog button on the notebook collection screen whose onClick does nothing,
 * so pressing it only lets the dialog close; it stores the NotebookCollection it is built with but
 * never reads it.
 */
package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/** An empty method for a cancellation dialog. */
public final class CreateNotebookOkListener implements DialogInterface.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	public CreateNotebookOkListener(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}	
}
