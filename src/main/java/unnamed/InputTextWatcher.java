/*
 * Text watcher for the input dialog that keeps its positive button and an indicator image in step
 * with whether the text has content. Text made only of ASCII or ideographic spaces counts as
 * empty: the button is disabled and the indicator hidden. Any other text enables the button and
 * shows the indicator. Only onTextChanged acts.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class InputTextWatcher implements TextWatcher {
    final MemoEditActivity activity;
	private final ImageView indicator;
	private final Dialog dialog;
	
	public InputTextWatcher(MemoEditActivity activity, ImageView indicator, Dialog dialog) {
		this.activity = activity;
		this.indicator = indicator;
		this.dialog = dialog;
	}

	@Override
	public final void afterTextChanged(Editable editable) {

	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {

	}
	
	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Whitespace-only text such as "  " trims to length 0 and takes this branch.
        if (text.toString().replace('\u3000', ' ').trim().length() <= 0) {
            // Visibility is only switched between VISIBLE and INVISIBLE; an indicator that is GONE
            // is never changed here.
            if (indicator.getVisibility() == View.VISIBLE) {
                indicator.setVisibility(View.INVISIBLE);
            }

            ((AlertDialog)dialog).getButton(-1).setEnabled(false);
        } else {
            if (indicator.getVisibility() ==View.INVISIBLE) {
                indicator.setVisibility(View.VISIBLE);
            }

            ((AlertDialog)dialog).getButton(-1).setEnabled(true);
        }
	}
}
