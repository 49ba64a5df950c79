/*
 * Empties the given text field when the clear button is clicked; a listener built with a null
 * field does nothing on click.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.cylazo.dionote.activity.NotebookCollection;

/** Occurs when the clear text button is clicked. */
public final class RenameTitleClearListener implements View.OnClickListener 
{
	/* Parent class */
	final NotebookCollection collection;

	private final EditText input;

	public RenameTitleClearListener(final NotebookCollection _collection, final EditText _input)
	{
		this.collection = _collection;

		this.input = _input;
	}
	
	@Override
	public void onClick(View v)
	{
		if(this.input != null)
		{
			this.input.setText("");
		}
	}
}
