/*
 * Validates and applies a new notebook title when the rename dialog's positive button is pressed.
 * A title equal to the original, ignoring case, skips all checks and just closes the dialog. A
 * duplicate or empty title shows a centered toast and keeps the dialog open. A valid title renames
 * the notebook before the keyboard is hidden and the dialog dismissed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the confirm button is clicked. */
final class RenameConfirmClickListener implements View.OnClickListener 
{
	/* Parent class */
	final RenameDialogShowListener owner;

	private final EditText input;
	private final String originalTitle;
	private final int notebookId;
	private final Dialog dialog;

	RenameConfirmClickListener(final RenameDialogShowListener _owner,
							   final EditText _input,
							   final String _originalTitle,
							   final int _notebookId,
							   final Dialog _dialog)
	{
		this.owner = _owner;

		this.input = _input;

		this.originalTitle = _originalTitle;

		this.notebookId = _notebookId;

		this.dialog = _dialog;
	}
	
	@Override
	public final void onClick(View view) 
	{
		String inputValue = this.input.getText().toString().replace('\u3000', ' ').trim();

		// Because case is ignored, changing 'Work' to 'work' only closes the dialog and no rename
		// is made.
		if(!this.originalTitle.equalsIgnoreCase(inputValue))
		{
			if(NotebookCollection.getNotebookManager(this.owner.collection).notebookExists(inputValue))
			{
				Toast toast = Toast.makeText(this.owner.collection.getApplicationContext(),
											 String.format(this.owner.collection.getResources().getString(R.string.duplicated_notebook_title), inputValue), Toast.LENGTH_SHORT);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				return;
			} 
			else if(inputValue.isEmpty())
			{
				Toast toast = NotebookCollection.getMessageToaster(this.owner.collection).getToastForResource(R.string.invalid_char);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				// On empty input the original title is put back and fully selected so it can be
				// typed over; the length check avoids a selection in an empty field.
				if(this.originalTitle != null)
				{
					this.input.setText(this.originalTitle);

					this.input.setCursorVisible(true);

					if(this.input.length() > 0)
					{
						this.input.setSelection(0, this.input.getText().length());
					}
				}

				return;
			}
			else
			{
				NotebookCollection.renameNotebook(this.owner.collection, this.notebookId, inputValue);
			}
		}

		InputMethodManager inMan = (InputMethodManager) this.owner.collection.getSystemService(Context.INPUT_METHOD_SERVICE);
		inMan.hideSoftInputFromWindow(this.input.getWindowToken(), 0);

		this.dialog.dismiss();
	}
}
