/*
 * Attaches the confirmation handler to a dialog's positive button once the dialog is on screen. It
 * passes along the notebook id, list position and name the dialog was built with. The handler is
 * set directly on the button, so a click runs NotebookDialogButtonClickListener, which dismisses
 * the dialog itself.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when a dialog is displayed. */
public final class NotebookDialogShowListener implements DialogInterface.OnShowListener  
{
	/* Parent class */
	final NotebookCollection collection;

	private final Dialog dialog;
	private final int notebookId;
	private final int position;
	private final String name;

	public NotebookDialogShowListener(final NotebookCollection _collection,
									  final Dialog _dialog,
									  final int _notebookId,
									  final int _position,
									  final String _name)
	{
		this.collection = _collection;

		this.dialog = _dialog;

		this.notebookId = _notebookId;

		this.position = _position;

		this.name = _name;
	}
	
	/**
	 * getButton returns the button only after the dialog has been shown, which is why the listener
	 * is attached in onShow.
	 */
	@Override
	public final void onShow(DialogInterface dialogInterface) 
	{
		((AlertDialog) this.dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new NotebookDialogButtonClickListener(this, this.dialog,
																					 										 this.notebookId,
																					 										 this.position,
																					 										 this.name));
	}
}
