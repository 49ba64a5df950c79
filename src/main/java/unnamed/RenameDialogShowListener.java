/*
 * Prepares the rename dialog once it is on screen. The positive button gets a
 * RenameConfirmClickListener carrying the field, original title and notebook id. A message with
 * the text field is posted to the activity's handler after 150 ms. It uses the same message code
 * as the create dialog, so both dialogs go through one handler path for their field.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when a dialog is displayed. */
public final class RenameDialogShowListener implements DialogInterface.OnShowListener 
{
	/* Parent class */
	final NotebookCollection collection;

	private final Dialog dialog;
	private final EditText input;

	private final String originalTitle;
	private final int notebookId;

	public RenameDialogShowListener(final NotebookCollection _collection,
									final Dialog _dialog,
									final EditText _input,
									final String _originalTitle,
									final int _notebookId)
	{
		this.collection = _collection;
		
		this.dialog = _dialog;

		this.input = _input;

		this.originalTitle = _originalTitle;

		this.notebookId = _notebookId;
	}
	
	/**
	 * Setting the button's listener directly replaces the dialog's default click handling, so the
	 * dialog closes only when the confirm handler dismisses it.
	 */
	@Override
	public final void onShow(DialogInterface dialogInterface) 
	{
		((AlertDialog) this.dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RenameConfirmClickListener(this,
																															this.input,
																															this.originalTitle,
																															this.notebookId,
																															this.dialog));
		
		/* Ask the handler to focus the text field */
		Message msg = NotebookCollection.getMessageHandler(this.collection).obtainMessage(12306, this.input); 

		NotebookCollection.getMessageHandler(this.collection).sendMessageDelayed(msg, 150);
	}
}
