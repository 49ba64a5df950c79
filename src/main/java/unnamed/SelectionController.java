/*
 * Handles are created lazily from the view's left and right drawables. The start handle uses left
 * with right as its mirrored form, and the end handle the opposite, and both are shown together.
 * onTouchEvent records the tapped offset on each down and treats a second down that is quick,
 * close and inside the text as a double tap, which selects the word and opens the action mode. On
 * pointer changes it widens startIndex and endIndex to cover every finger. Handles hide when touch
 * mode is left and when the view detaches.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * Controls the rendering, positioning, and lifecycle of the text selection handles.
 */
public final class SelectionController implements TouchModeChangeListener {
    final InkTextView view;
    private StartHandle startHandle;
    private EndHandle endHandle;
    /**
     * Offsets gathered from touches. After reset both are −1.
     */
    private int startIndex;
    private int endIndex;
    private float lastTapX;
    private float lastTapY;
    /**
     * Set only on ACTION_UP, so the double-tap interval runs from the previous finger lift to the
     * next down.
     */
    private long lastTapTime;

    public SelectionController(InkTextView view) {
        this.view = view;
        this.lastTapTime = 0L;
        this.reset();
    }

    public final void showHandles() {
        // Nothing is shown during a batch edit.
        if (!view.isInBatchEditMode()) {
            this.ensureDrawables();
            this.initHandles();
            // The insertion handle is hidden, so only the selection handles appear.
            InkTextView.hideInsertionHandle(view);
        }
    }

    public final void updateHandles() {
        this.ensureDrawables();
        this.initHandles();
        // Shows the handles, then moves each one to its current selection end.
        this.startHandle.showAtOffset(this.startHandle.getCaretIndex(), true);
        this.endHandle.showAtOffset(this.endHandle.getCaretIndex(), true);
    }

    private void ensureDrawables() {
        // Loaded once and cached on the view, so every handle shares the same drawables.
        if (view.selectHandleLeft == null) {
            view.selectHandleLeft = this.view.context.getResources().getDrawable(view.selectHandleLeftRes);
        }

        if (view.selectHandleRight == null) {
            view.selectHandleRight = this.view.context.getResources().getDrawable(view.selectHandleRightRes);
        }

    }

    private void initHandles() {
        if (this.startHandle == null) {
            this.startHandle = new StartHandle(view, view.selectHandleLeft, view.selectHandleRight);
        }

        if (this.endHandle == null) {
            // The drawables are swapped compared with the start handle, so each end points
            // outward.
            this.endHandle = new EndHandle(view, view.selectHandleRight, view.selectHandleLeft);
        }

        this.startHandle.show();
        this.endHandle.show();
        this.startHandle.scheduleFollow();
        // The end handle takes the start handle's PastePopupController as its marker.
        this.endHandle.setSelectionMarker(this.startHandle.dismissAndHide());
        InkTextView.hideInsertionHandle(view);
    }

    public final void hideHandles() {
        if (this.startHandle != null) {
            this.startHandle.dismissHandle();
        }

        if (this.endHandle != null) {
            this.endHandle.dismissHandle();
        }

    }

    public final void onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        float x;
        float y;
        switch (actionMasked) {
            // Action codes: 0 is ACTION_DOWN, 1 is ACTION_UP, 5 is ACTION_POINTER_DOWN and 6 is
            // ACTION_POINTER_UP.
            case 0:
                x = event.getX();
                y = event.getY();
                this.endIndex = this.view.getOffsetForPosition(x, y);
                this.startIndex = this.endIndex;
                // At offset 0 the touchedBeforeOffset flag is not updated. Otherwise it becomes
                // true when the tap lies left of that glyph's x plus left padding: offset 3 at x
                // 40 with padding 10 makes a tap at x 45 true.
                if (this.startIndex > 0) {
                    InkTextView.setTouchedBeforeOffset(this.view, false);
                    if (InkTextView.getTextLayout(this.view) != null && x < (int) InkTextView.getTextLayout(this.view).getPrimaryHorizontal(this.startIndex) + this.view.getTextPaddingLeft()) {
                        InkTextView.setTouchedBeforeOffset(this.view, true);
                    }
                }

                long timeDelta = SystemClock.uptimeMillis() - this.lastTapTime;
                // A double tap needs the down within the system double-tap timeout of the last up,
                // and the touch point inside the text.
                if (timeDelta <= (long) ViewConfiguration.getDoubleTapTimeout() && InkTextView.isPositionInText(this.view, x, y)) {
                    float dx = x - this.lastTapX;
                    float dy = y - this.lastTapY;
                    // Squared distance. A move of 3 by 4 px gives 25, which is compared with the
                    // squared slop.
                    if (dx * dx + dy * dy < InkTextView.getDoubleTapSlopSquare(this.view)) {
                        InkTextView.selectCurrentWord(this.view);
                        InkTextView.startSelectionActionMode(this.view);
                    }
                }

                // Stored on every down, so the next down is compared with this one.
                this.lastTapX = x;
                this.lastTapY = y;
                break;
            case 1:
                this.lastTapTime = SystemClock.uptimeMillis();
                break;
            case 5:
            case 6:
                // Only on devices that report distinct multitouch; actionMasked is reused as the
                // pointer index.
                if (this.view.context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.distinct")) {
                    int pointerCount = event.getPointerCount();

                    for (actionMasked = 0; actionMasked < pointerCount; ++actionMasked) {
                        x = event.getX(actionMasked);
                        y = event.getY(actionMasked);
                        int offset = this.view.getClosestOffset(x, y);
                        // Widens the range. Starting from 10 and 10, pointers at offsets 4 and 15
                        // give startIndex 4 and endIndex 15.
                        if (offset < this.startIndex) {
                            this.startIndex = offset;
                        }

                        if (offset > this.endIndex) {
                            this.endIndex = offset;
                        }
                    }
                }
                break;
        }

    }


    public final int getStartIndex() {
        return this.startIndex;
    }

    public final int getEndIndex() {
        return this.endIndex;
    }

    public final void reset() {
        this.startIndex = this.endIndex = -1;
    }

    public final boolean isStartHandleActive() {
        // Only the start handle's drag state is checked.
        return this.startHandle != null && this.startHandle.isDragging();
    }

    @Override
    public final void onTouchModeChanged(boolean inTouchMode) {
        if (!inTouchMode) {
            this.hideHandles();
        }

    }

    public final void onDetach() {
        // Stops listening for touch-mode changes and hides any handles that were created.
        this.view.getViewTreeObserver().removeOnTouchModeChangeListener(this);
        if (this.startHandle != null) {
            this.startHandle.hide();
        }

        if (this.endHandle != null) {
            this.endHandle.hide();
        }

    }
}
