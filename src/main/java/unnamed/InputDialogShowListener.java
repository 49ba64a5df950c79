/*
 * Runs when the text input dialog appears. It clears the field and disables the positive button
 * until text is typed. It then gives that button an InputConfirmClickListener, which replaces the
 * button's own dismissing behaviour, so blank input can be rejected while the dialog stays open.
 * The positive button is re-enabled by InputTextWatcher.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {
    final MemoEditActivity activity;
	private final EditText input;
	private final Dialog dialog;
	private final int requestCode;
	private final int extra;
	
	public InputDialogShowListener(MemoEditActivity activity, EditText input, Dialog dialog, int requestCode, int extra) {
		this.activity = activity;
		this.input = input;
		this.dialog = dialog;
		this.requestCode = requestCode;
		this.extra = extra;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
        input.setText("");

        // Button index -1 is the AlertDialog's positive button.
        Button positiveButton = ((AlertDialog)this.dialog).getButton(-1);
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(new InputConfirmClickListener(this, input, requestCode, extra, dialog));

        // Posts message 17 with the EditText as its object, delayed by 150 ms.
        Message message = MemoEditActivity.getHandler(activity).obtainMessage(17, input);
        MemoEditActivity.getHandler(activity).sendMessageDelayed(message, 150L);
	}
}
