/*
 * Handles the memo editor's back button. When the memo is not editable, it finishes the activity.
 * Otherwise it turns editing off and returns to the normal state, and the route it takes depends
 * on the memo type.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class BackClickListener implements View.OnClickListener {

	final MemoEditActivity activity;

	public BackClickListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!MemoEditActivity.isEditable(this.activity)) {
			this.activity.finish();
		} else {
			MemoEditActivity.setEditing(this.activity, false);
			if (MemoEditActivity.getCurrentMemo(this.activity).memoType == MemoType.INK_TEXT_MEMO) {
				MemoEditActivity.getTextEditor(this.activity).finishInput();
				// For ink-text memos the mode reset goes through handler message 14, posted 200 ms
				// after text input is finished. Other memo types turn drawing off and set NORMAL
				// mode here directly.
				MemoEditActivity.getHandler(this.activity).sendEmptyMessageDelayed(14,
						200);
			} else {
				MemoEditActivity.getCanvasView(this.activity).setDrawable(false);
				MemoEditActivity.setMode(this.activity, MemoAction.NORMAL);
			}
		}

	}
}
