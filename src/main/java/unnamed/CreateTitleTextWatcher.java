/*
 * Keeps the create-notebook dialog's clear icon and positive button in step with its title field.
 * On each text change the text is normalized the same way the confirm handler does. A blank result
 * hides the icon and disables the button, while any other text shows the icon and enables the
 * button.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the text of the text field has been changed. */
public final class CreateTitleTextWatcher implements TextWatcher
{
	/* Parent class */
	final NotebookCollection collection;
	
	private final ImageView clearButton;
	private final Dialog dialog;
	
	public CreateTitleTextWatcher(final NotebookCollection _collection,
								  final ImageView _clearButton,
								  final Dialog _dialog)
	{
		super();
		
		this.collection = _collection;

		this.clearButton = _clearButton;

		this.dialog = _dialog;
	}
	
	@Override
	public final void afterTextChanged(Editable s) 
	{
	}

	@Override
	public final void beforeTextChanged(CharSequence s, 
							  			final int start, 
							  			final int count, 
							  			final int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, 
							  		final int start, 
							  		final int before, 
							  		final int count)
	{
		// Full-width spaces are mapped to ASCII spaces before trimming, so a title of only such
		// spaces counts as blank; a length cannot be negative, so this test means exactly zero.
		if(s.toString().replace('\u3000', ' ').trim().length() <= 0)
		{
			if(this.clearButton.getVisibility() == View.VISIBLE)
			{
				this.clearButton.setVisibility(View.INVISIBLE);
			}

			((AlertDialog)this.dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}
		else
		{
			if(this.clearButton.getVisibility() != View.VISIBLE)
			{
				this.clearButton.setVisibility(View.VISIBLE);
			}

			((AlertDialog)this.dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}
}
