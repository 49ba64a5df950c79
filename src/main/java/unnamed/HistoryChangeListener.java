/*
 * Keeps the toolbar in step with the drawing view's undo history. Save follows whether any undo or
 * redo history exists, while undo and redo follow the flags passed to the callback.
 */
package unnamed;

import com.cylazo.diodraw.DizzyView;
import com.cylazo.dionote.activity.MemoEditActivity;

public final class HistoryChangeListener implements DizzyView.OnHistoryChangeListener {
    final MemoEditActivity activity;
	
	public HistoryChangeListener(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onHistoryChanged(boolean undoable, boolean redoable) {
		// Both states are read from the view, not the parameters; the non-short-circuit | calls
		// both methods. This method only ever enables Done, never disables it.
		boolean hasHistory = MemoEditActivity.getDrawView(activity).isUndoable() | MemoEditActivity.getDrawView(activity).isRedoable();
        MemoEditActivity.getSaveButton(activity).setEnabled(hasHistory);
        if (hasHistory) {
            MemoEditActivity.getDoneButton(activity).setEnabled(true);
        }
        MemoEditActivity.getUndoButton(activity).setEnabled(undoable);
        MemoEditActivity.getRedoButton(activity).setEnabled(redoable);
	}
}
