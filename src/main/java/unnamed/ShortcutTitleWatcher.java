/*
 * Watches a title field and keeps the clear button and the dialog's positive button in step with
 * whether the text has real content.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.cylazo.dionote.activity.NotebookCollection;

public final class ShortcutTitleWatcher implements TextWatcher {
	final NotebookCollection notebook;
	private final ImageView clearButton;
	private final Dialog dialog;

	public ShortcutTitleWatcher(NotebookCollection note,
			ImageView clearButton2, Dialog dialog2) {
		notebook = note;
		clearButton = clearButton2;
		dialog = dialog2;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// U+3000, the ideographic space, becomes an ordinary space so that trim removes it too;
		// for example, a title made only of full-width spaces counts as length 0.
		int textLength = s.toString().replace((char) 0x3000, ' ').trim().length();
		// Blank text hides the clear button and disables OK, so an empty title cannot be
		// confirmed.
		if (textLength <= 0) {
			if (clearButton.getVisibility() == View.VISIBLE) {
				clearButton
						.setVisibility(View.INVISIBLE);
			}

			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
					false);
		} else {
			// The clear button is shown only if it was INVISIBLE; a button set to GONE stays
			// hidden.
			if (clearButton.getVisibility() == View.INVISIBLE) {
				clearButton
						.setVisibility(View.VISIBLE);
			}

			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
					true);
		}
	}
}
