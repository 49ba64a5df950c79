/*
 * Validates the title typed into the create-notebook dialog when its positive button is pressed.
 * The title is normalized and checked against existing notebooks. Valid input creates a notebook
 * with a clock-derived color, hides the soft keyboard and dismisses the dialog. A duplicate or
 * empty title shows a centered toast and keeps the dialog open.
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
final class CreateConfirmClickListener implements View.OnClickListener
{
	/* Parent class */
	final CreateDialogShowListener owner;

	private final EditText input;
	private final Dialog dialog;

	CreateConfirmClickListener(final CreateDialogShowListener _owner,
								final EditText _input,
								final Dialog _dialog)
	{
		super();

		this.owner = _owner;

		this.input = _input;

		this.dialog = _dialog;
	}

	@Override
	public final void onClick(final View view)
	{
		// Full-width ideographic spaces become ASCII spaces before trimming, so a title made only
		// of such spaces reduces to empty.
		String inputValue = this.input.getText().toString().replace('\u3000', ' ').trim();

		// The duplicate check runs first, so an empty title reaches the next branch only when
		// notebookExists returns false for it.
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

			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();

			this.input.setText("");

			return;
		}

		/* Make a random color */
		int colorID = (int) (System.currentTimeMillis() % 6L);

		// colorID is the millisecond clock modulo 6, so it lies in 0 to 5 (a clock of 1234 ms
		// gives 4); it is passed with the title to create the notebook.
		NotebookCollection.importNotebookFile(this.owner.collection, inputValue, colorID);

		InputMethodManager inMan = (InputMethodManager) this.owner.collection.getSystemService(Context.INPUT_METHOD_SERVICE);
		inMan.hideSoftInputFromWindow(this.input.getWindowToken(), 0);

		this.dialog.dismiss();
	}
}
