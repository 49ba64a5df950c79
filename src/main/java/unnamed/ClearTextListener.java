/*
 * Click listener that empties a given text field, so a clear button can reset what the user typed.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.cylazo.dionote.activity.NotebookCollection;

public final class ClearTextListener implements View.OnClickListener {
	final NotebookCollection notebook;
	private final EditText editText;

	public ClearTextListener(NotebookCollection note,
			EditText editText) {
		notebook = note;
		this.editText = editText;
	}

	@Override
	public final void onClick(View v) {
		// A null field is tolerated, and the click then does nothing.
		if (editText != null) {
			editText.setText("");
		}
	}
}
