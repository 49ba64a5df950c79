/*
 * Click handler that empties the given text field when clicked. If the field reference is null,
 * the click has no effect.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ClearTextClickListener implements View.OnClickListener {
    final MemoEditActivity activity;
	private final EditText textField;
	
	public ClearTextClickListener(MemoEditActivity activity, EditText textField) {
		this.activity = activity;
		this.textField = textField;
	}

	@Override
	public final void onClick(View view) {
        if(textField != null) {
            textField.setText("");
        }
	}
}
