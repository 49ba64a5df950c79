/*
 * Acts on the notebook chosen in a confirmation dialog. It closes the dialog and shows activity
 * dialog 8204. If this notebook is the default one, the stored default id is reset to -1. Finally
 * it starts a memo task with the notebook's id, list position and name.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.util.Utils;

/** Occurs when the confirm button is clicked. */
final class NotebookDialogButtonClickListener implements View.OnClickListener
{ 
	/* Parent class */
	final NotebookDialogShowListener owner;

	private final Dialog dialog;
	private final int notebookId;
	private final int position;
	private final String name;

	NotebookDialogButtonClickListener(final NotebookDialogShowListener _owner,
			   						  final Dialog _dialog, 
			   				  		  final int _notebookId,
			   				  		  final int _position,
			   				  		  final String _name)
	{
		this.owner = _owner;

		this.dialog = _dialog;

		this.notebookId = _notebookId;

		this.position = _position;

		this.name = _name;
	}
	
	@Override
	public final void onClick(View view)
	{
		this.dialog.dismiss();

		this.owner.collection.showDialog(8204);

		/** Deletion with the default notebook? */
		if(NotebookCollection.isDefaultNotebook(this.owner.collection, this.notebookId))
		{
			// Writing -1 leaves no stored default pointing at this notebook's id.
			Utils.setPreferencesDefaultNotebookID(this.owner.collection.getApplicationContext(), -1);
		}

		NotebookCollection.startMemoTask(this.owner.collection, notebookId, this.position, this.name);
	}
}
