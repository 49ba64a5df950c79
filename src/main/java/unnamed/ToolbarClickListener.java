/*
 * Handles taps on the pen, marker, brush and eraser buttons. A tap on a tool other than the
 * current one sets the pen type and the canvas mode. A repeat tap on the current tool toggles that
 * tool's settings popup. Pen types 0, 2 and 3 go with canvas mode 1, and type 1 with mode 2.
 */
package unnamed;

import android.view.View;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    final MemoEditActivity activity;

    public ToolbarClickListener(MemoEditActivity this_activity) {
        this.activity = this_activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A stored pending touch is delivered to the canvas and the flag cleared before the tool
        // changes.
        if (MemoEditActivity.hasPendingTouch(this.activity)) {
            MemoEditActivity.getCanvasView(this.activity).onTouchEvent(MemoEditActivity.getPendingTouchEvent(this.activity));
            MemoEditActivity.setPendingTouch(this.activity, false);
        }
        int id = view.getId();
        // This is the type before the tap, compared below to tell a switch of tool from a repeat
        // tap.
        int mWriteMode = MemoEditActivity.getPenSettings(this.activity).getPenType();
        if (id == MemoEditActivity.getPenButton(this.activity).getId() || id == MemoEditActivity.getMarkerButton(this.activity).getId() || id == MemoEditActivity.getBrushButton(this.activity).getId()) {
            // An open eraser popup is closed when a drawing tool is chosen.
            if (MemoEditActivity.getEraserPopup(this.activity) != null && MemoEditActivity.getEraserPopup(this.activity).isShowing()) {
                MemoEditActivity.getEraserPopup(this.activity).dismiss();
                MemoEditActivity.refreshToolButtons(this.activity);
            }
            if (id == MemoEditActivity.getMarkerButton(this.activity).getId()) {
                MemoEditActivity.getPenSettings(this.activity).setPenType(3);
            } else if (id == MemoEditActivity.getBrushButton(this.activity).getId()) {
                MemoEditActivity.getPenSettings(this.activity).setPenType(2);
            } else {
                MemoEditActivity.getPenSettings(this.activity).setPenType(0);
            }
            // Coming from the eraser or from another drawing tool switches the canvas to mode 1;
            // only a repeat tap on the same tool reaches the popup toggle. Example: the marker (3)
            // tapped while the type is 3 toggles the popup, and tapped while the type is 0 it
            // switches tools.
            if (mWriteMode == 1 || mWriteMode != MemoEditActivity.getPenSettings(this.activity).getPenType()) {
                MemoEditActivity.getCanvasView(this.activity).changeModeTo(1);
                MemoEditActivity.updateToolSelection(this.activity);
                MemoEditActivity.refreshToolButtons(this.activity);
            } else if (MemoEditActivity.getPenPopup(this.activity) != null) {
                if (!MemoEditActivity.getPenPopup(this.activity).isShowing()) {
                    MemoEditActivity.initPenPopup(this.activity);
                    // The x offset is minus the button's x in its parent, so the popup's left edge
                    // lines up with the parent's left edge.
                    MemoEditActivity.getPenPopup(this.activity).showAsDropDown(view, (int) view.getX() * -1, 0);
                } else {
                    MemoEditActivity.getPenPopup(this.activity).dismiss();
                    MemoEditActivity.refreshToolButtons(this.activity);
                }
            }
        } else if (id == MemoEditActivity.getEraserButton(this.activity).getId()) {
            if (MemoEditActivity.getPenPopup(this.activity) != null && MemoEditActivity.getPenPopup(this.activity).isShowing()) {
                MemoEditActivity.getPenPopup(this.activity).dismiss();
                MemoEditActivity.refreshToolButtons(this.activity);
            }
            MemoEditActivity.getPenSettings(this.activity).setPenType(1);
            // Only a repeat eraser tap, made when the type was already 1, toggles the eraser
            // popup; showing it also marks the current eraser width.
            if (mWriteMode != 1) {
                MemoEditActivity.getCanvasView(this.activity).changeModeTo(2);
                MemoEditActivity.refreshToolButtons(this.activity);
                MemoEditActivity.updateToolSelection(this.activity);
            } else if (MemoEditActivity.getEraserPopup(this.activity) != null) {
                if (!MemoEditActivity.getEraserPopup(this.activity).isShowing()) {
                    MemoEditActivity.getEraserPopup(this.activity).showAsDropDown(view, (int) view.getX() * -1, 0);
                    MemoEditActivity.setEraserSelection(this.activity, MemoEditActivity.getPenSettings(this.activity).getEraserWidth());
                    return;
                }
                MemoEditActivity.getEraserPopup(this.activity).dismiss();
                MemoEditActivity.refreshToolButtons(this.activity);
            }
        }
    }
}
