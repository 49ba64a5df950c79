/*
 * When a text-input dialog appears, this disables its positive button and gives that button a
 * TextInputConfirmListener carrying the note id and position. It then posts message 12306, with
 * the edit text attached, to the activity's handler 150 ms later.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.cylazo.dionote.activity.NotebookCollection;

public final class DialogShowListener implements DialogInterface.OnShowListener {
	final NotebookCollection notebook;
	private final Dialog dialog;
	private final EditText editText;
	private final int noteId;
	private final int notePos;

	public DialogShowListener (NotebookCollection note,
			Dialog d, EditText e, int noteId,
			int notePos) {
		notebook = note;
		dialog = d;
		editText = e;
		this.noteId = noteId;
		this.notePos = notePos;
	}

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		// The dialog must be an AlertDialog, and getButton only returns the button once the dialog
		// has been shown, which is why this runs in onShow.
		Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(false);
		// Setting the listener on the Button itself means a click no longer closes the dialog by
		// default; TextInputConfirmListener dismisses it only on valid input.
		button.setOnClickListener(new TextInputConfirmListener (this, editText, noteId,
				notePos, dialog));

		// Hand the edit text to the activity's handler after a short delay.
		Message m = NotebookCollection.getMessageHandler(notebook).obtainMessage(12306,
				editText);
		NotebookCollection.getMessageHandler(notebook).sendMessageDelayed(m,
				150L);
	}
}
