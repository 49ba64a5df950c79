/*
 * Performs undo or redo on the canvas view for the matching button, then sets both buttons'
 * enabled state to match what the canvas can still undo and redo.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class UndoRedoClickListener implements View.OnClickListener {
    final MemoEditActivity activity;

    public UndoRedoClickListener(MemoEditActivity this_activity) {
        this.activity = this_activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A stored pending touch is delivered to the canvas and the flag cleared before undo or
        // redo runs.
        if (MemoEditActivity.hasPendingTouch(this.activity)) {
            MemoEditActivity.getCanvasView(this.activity).onTouchEvent(MemoEditActivity.getPendingTouchEvent(this.activity));
            MemoEditActivity.setPendingTouch(this.activity, false);
        }
        if (view.equals(MemoEditActivity.getUndoButton(this.activity))) {
            MemoEditActivity.getCanvasView(this.activity).undo();
        } else if (view.equals(MemoEditActivity.getRedoButton(this.activity))) {
            MemoEditActivity.getCanvasView(this.activity).redo();
        }
        // This runs for any clicked view, not only the two buttons, so both states are refreshed
        // on every click.
        MemoEditActivity.getUndoButton(this.activity).setEnabled(MemoEditActivity.getCanvasView(this.activity).isUndoable());
        MemoEditActivity.getRedoButton(this.activity).setEnabled(MemoEditActivity.getCanvasView(this.activity).isRedoable());
    }
}
