/*
 * Wires the create-notebook dialog once it is on screen. The positive button gets a
 * CreateConfirmClickListener. A message carrying the text field is posted to the activity's
 * handler 150 ms later.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when a dialog is displayed. */
public final class CreateDialogShowListener implements DialogInterface.OnShowListener 
{
	/* Parent class */
	final NotebookCollection collection;
	
	private final Dialog dialog;
	private final EditText input;
	
	public CreateDialogShowListener(final NotebookCollection _collection, 
									final Dialog _dialog,
									final EditText _input)
	{
		this.collection = _collection;

		this.dialog = _dialog;

		this.input = _input;
	}
	
	/**
	 * Setting the button's listener here replaces the dialog's default click handling, which would
	 * close it on every press, so invalid input can keep it open; getButton only returns the
	 * button after the dialog has been shown.
	 */
	@Override
	public final void onShow(DialogInterface dialogInterface) 
	{
		((AlertDialog) this.dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CreateConfirmClickListener(this, 
																															  this.input,
																															  this.dialog));

		/* Ask the handler to focus the text field */
		Message msg = NotebookCollection.getMessageHandler(this.collection).obtainMessage(12306, this.input); 

		NotebookCollection.getMessageHandler(this.collection).sendMessageDelayed(msg, 150);
	}
}
