/*
 * Handles long presses on the same tool buttons. It always selects the pressed tool, sets the
 * canvas mode, and opens that tool's popup if it is not already showing, with no toggle as the tap
 * listener has. It returns true for the four tool buttons and false for any other view.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ToolbarLongClickListener implements View.OnLongClickListener {
    final MemoEditActivity activity;

    public ToolbarLongClickListener(MemoEditActivity this_activity) {
        this.activity = this_activity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        boolean z = true;
        // Any pending touch is flushed to the canvas first, as in the tap listener.
        if (MemoEditActivity.hasPendingTouch(this.activity)) {
            MemoEditActivity.getCanvasView(this.activity).onTouchEvent(MemoEditActivity.getPendingTouchEvent(this.activity));
            MemoEditActivity.setPendingTouch(this.activity, false);
        }
        int id = view.getId();
        MemoEditActivity.getPenSettings(this.activity).getPenType();
        if (id == MemoEditActivity.getPenButton(this.activity).getId() || id == MemoEditActivity.getMarkerButton(this.activity).getId() || id == MemoEditActivity.getBrushButton(this.activity).getId()) {
            if (MemoEditActivity.getEraserPopup(this.activity) != null && MemoEditActivity.getEraserPopup(this.activity).isShowing()) {
                MemoEditActivity.getEraserPopup(this.activity).dismiss();
                MemoEditActivity.refreshToolButtons(this.activity);
            }
            // Mode 1 is set before the pen type, whichever drawing tool is pressed.
            MemoEditActivity.getCanvasView(this.activity).changeModeTo(1);
            if (id == MemoEditActivity.getMarkerButton(this.activity).getId()) {
                MemoEditActivity.getPenSettings(this.activity).setPenType(3);
            } else if (id == MemoEditActivity.getBrushButton(this.activity).getId()) {
                MemoEditActivity.getPenSettings(this.activity).setPenType(2);
            } else {
                MemoEditActivity.getPenSettings(this.activity).setPenType(0);
            }
            // An already open popup is left showing; a long press never closes it.
            if (MemoEditActivity.getPenPopup(this.activity) != null && !MemoEditActivity.getPenPopup(this.activity).isShowing()) {
                MemoEditActivity.updateToolSelection(this.activity);
                MemoEditActivity.initPenPopup(this.activity);
                MemoEditActivity.getPenPopup(this.activity).showAsDropDown(view, (int) view.getX() * -1, 0);
            }
        } else if (id != MemoEditActivity.getEraserButton(this.activity).getId()) {
            z = false;
        } else {
            if (MemoEditActivity.getPenPopup(this.activity) != null && MemoEditActivity.getPenPopup(this.activity).isShowing()) {
                MemoEditActivity.getPenPopup(this.activity).dismiss();
                MemoEditActivity.refreshToolButtons(this.activity);
            }
            MemoEditActivity.getPenSettings(this.activity).setPenType(1);
            MemoEditActivity.getCanvasView(this.activity).changeModeTo(2);
            if (MemoEditActivity.getEraserPopup(this.activity) != null && !MemoEditActivity.getEraserPopup(this.activity).isShowing()) {
                MemoEditActivity.updateToolSelection(this.activity);
                MemoEditActivity.getEraserPopup(this.activity).showAsDropDown(view, (int) view.getX() * -1, 0);
                MemoEditActivity.setEraserSelection(this.activity, MemoEditActivity.getPenSettings(this.activity).getEraserWidth());
            }
        }
        // Returning true tells Android the long press was consumed, so no click is dispatched for
        // the same press.
        return z;
    }
}
