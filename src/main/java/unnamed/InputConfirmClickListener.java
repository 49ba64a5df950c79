/*
 * Positive-button handler for the text input dialog, installed by InputDialogShowListener when the
 * dialog shows. It normalizes the typed text and rejects blank input with a centered toast.
 * Otherwise it applies the text, hides the soft keyboard and dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;

final class InputConfirmClickListener implements View.OnClickListener {
    final InputDialogShowListener owner;
	private final EditText input;
	private final int requestCode;
	private final int extra;
	private final Dialog dialog;

	InputConfirmClickListener(InputDialogShowListener owner, EditText input, int requestCode, int extra, Dialog dialog) {
        this.owner = owner;
        this.input = input;

        this.requestCode = requestCode;
		this.extra = extra;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// Ideographic spaces (U+3000) become ASCII spaces before trim, so input made only of such
		// spaces counts as empty. For example, an ideographic space followed by "ab " yields "ab".
		String text = input.getText().toString().replace('\u3000', ' ').trim();

		if (text.isEmpty()) {
            Toast toast = MemoEditActivity.getToaster(owner.activity).getToastForResource(R.string.invalid_char);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

            // Clears the field and returns early, so the dialog stays open and the keyboard stays
            // up for another try.
            input.setText("");
            return;
        }
        // A requestCode of -1 skips beginEdit and applyInputText, but the keyboard is still hidden
        // and the dialog still dismissed below.
        if(requestCode != -1) {
            owner.activity.beginEdit();
            MemoEditActivity.applyInputText(owner.activity, requestCode, extra, text);
        }

		InputMethodManager inputManager = (InputMethodManager)owner.activity.getSystemService("input_method");

        inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);

        dialog.dismiss();

		// Same delayed message 9 as InkTextDelayClickListener, posted only after the dialog has
		// been dismissed.
		if ((MemoEditActivity.getCurrentPage(owner.activity).memoType == MemoType.INK_TEXT_MEMO) && (MemoEditActivity.getEditMode(owner.activity) == 1))
            MemoEditActivity.getHandler(owner.activity).sendEmptyMessageDelayed(9, 400L);
	}
}
