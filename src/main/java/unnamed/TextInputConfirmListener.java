/*
 * Positive-button handler for the title dialog. A blank title is rejected with a centered toast.
 * Otherwise it creates a shortcut for the note, hides the keyboard and closes the dialog.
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

final class TextInputConfirmListener implements View.OnClickListener {
	final DialogShowListener parentListener;
	private final EditText editText;
	private final int noteId;
	private final int notePos;
	private final Dialog dialog;

	TextInputConfirmListener(DialogShowListener parent,
			EditText editText, int noteId,
			int notePos, Dialog dialog) {
		parentListener = parent;
		this.editText = editText;
		this.noteId = noteId;
		this.notePos = notePos;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Full-width spaces become ordinary spaces before trimming, matching ShortcutTitleWatcher,
		// so a title made only of such spaces counts as blank.
		final String noteTitle = editText.getText().toString().replace(
				(char) 0x3000, ' ').trim();
		if (noteTitle.isEmpty()) {
			Toast t = NotebookCollection.getMessageToaster(parentListener.notebook).getToastForResource(R.string.invalid_char);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			// The field is cleared so the rejected whitespace does not linger, and the dialog
			// stays open.
			editText.setText("");
		} else {
			// An id of -1 skips shortcut creation but still hides the keyboard and closes the
			// dialog.
			if (noteId != -1) {
				parentListener.notebook.incrementShortcutCount();
				NotebookCollection.createShortcut(parentListener.notebook, noteId,
						notePos, noteTitle);
			}

			((InputMethodManager) parentListener.notebook.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					editText.getWindowToken(), 0);
			// Dismissing here is needed because this listener was set directly on the button,
			// which removes the automatic close.
			dialog.dismiss();
		}
	}
}
