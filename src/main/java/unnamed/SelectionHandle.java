/*
 * Draggable text handle that lives in its own PopupWindow and follows a caret offset in an
 * InkTextView. show registers with the view's position observer. showAtOffset turns an offset into
 * a view-relative anchor from the ink layout. onWindowPositionChanged then shows, moves or
 * dismisses the popup at that anchor. Touches keep the offsets and times of recent caret moves in
 * a five-slot ring, drive dragTo, and on release may snap back to an earlier offset. Subclasses
 * supply the caret index, how an offset is applied, and the drawable's horizontal offset.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * A draggable handle shown in its own popup window over the text.
 */
public abstract class SelectionHandle extends View implements PositionListener {
  private PopupWindow popup;
  private boolean dragging;
  // Number of taps done so far
  int eventCount;
  // Offsets of the last 5 events
  private final int[] eventOffsets;

  // Times of the last 5 events
  private final long[] eventTimes;
  // The index of the last event
  private int eventIndex;
  /**
   * Popup position relative to the window position. anchorX is already shifted left by
   * handleOffset.
   */
  private int anchorX;
  private int anchorY;

  /**
   * Finger distance from the anchor at touch-down. Window moves during a drag are added to it.
   */
  private float grabX;
  private float grabY;

  private int lastWindowX;
  private int lastWindowY;
  protected Drawable aboveDrawable;
  protected Drawable belowDrawable;

  /**
   * -1 makes the next showAtOffset recompute even for an unchanged offset.
   */
  private int lastOffset;
  private boolean needsUpdate;
  protected Drawable drawable;
  private int handleOffset;
  /**
   * Vertical drag bounds from the drawable height. A height of 50 gives minDrag -15 and maxDrag
   * 35.
   */
  private float minDrag;
  private float maxDrag;
  protected PastePopupController handleView;
  private Runnable hideTask;

  final InkTextView view;

  private boolean pending;

  public SelectionHandle(InkTextView view, Drawable above, Drawable below) {
    super(view.context);
    pending = false;
    lastOffset = -1;
    needsUpdate = true;
    eventTimes = new long[5];
    eventOffsets = new int[5];
    eventIndex = 0;
    eventCount = 0;
    this.view = view;
    popup = new PopupWindow(view.context, null, android.R.attr.textSelectHandleWindowStyle);
    popup.setSplitTouchEnabled(true);
    popup.setClippingEnabled(false);
    popup.setClippingEnabled(false);
    popup.setContentView(this);

    aboveDrawable = above;
    belowDrawable = below;

    // This must run before minDrag and maxDrag, which come from the chosen drawable's height.
    selectDrawable();
    int height = drawable.getIntrinsicHeight();
    minDrag = 0.3F * -height;
    maxDrag = 0.7F * height;
  }

  protected final void selectDrawable() {
    // An RTL character at the caret picks belowDrawable, otherwise aboveDrawable. The subclass
    // offset is recomputed for the chosen drawable.
    boolean rtl = InkTextView.getInkLayout(view).isRtlCharAt(getCaretIndex());
    drawable = rtl ? belowDrawable : aboveDrawable;
    handleOffset = getHandleOffset(drawable, rtl);
  }

  protected abstract int getHandleOffset(Drawable drawable2, boolean rtl);

  private void recordTap(int offset) {
    // The index advances before writing, so eventIndex always names the newest slot; from 4 the
    // next write goes to slot 0. eventCount keeps growing past 5, so readers cap it.
    eventIndex = (eventIndex + 1) % 5;
    eventOffsets[eventIndex] = offset;
    eventTimes[eventIndex] = SystemClock.uptimeMillis();
    eventCount++;
  }

  @Override
  protected void onMeasure(int m1, int m2) {
    setMeasuredDimension(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
  }

  public void show() {
    if (!popup.isShowing()) {
      // The popup is not shown here. Registering makes onWindowPositionChanged place it, and
      // resetting lastOffset forces a new anchor.
      InkTextView.getPositionObserver(view).addListener(this, true);
      lastOffset = -1;
      showAtOffset(getCaretIndex(), false);
      cancelHide();
    }
  }

  private void dismissAndHide() {
    dragging = false;
    popup.dismiss();
    hide();
  }

  public final void dismissHandle() {
    dismissAndHide();
    // Also stops position callbacks, so the handle stays hidden until show registers it again.
    InkTextView.getPositionObserver(view).removeListener(this);
  }

  final void scheduleHide() {
    // The paste popup controller is created on first use. The HandleHideTask is posted with zero
    // delay, replacing any pending post, so the popup shows on a later pass of the view's message
    // queue.
    if (handleView == null) {
      handleView = new PastePopupController(view, (byte) 0);
    }

    if (hideTask == null) {
      hideTask = new HandleHideTask(this);
    } else {
      view.removeCallbacks(hideTask);
    }

    view.postDelayed(hideTask, 0);
  }

  final void scheduleFollow() {
    if (handleView == null) {
      handleView = new PastePopupController(view, (byte) 0);
    }

    // Like scheduleHide, but it creates a NoOpTask. Once a task exists, that task is reposted
    // whatever its type.
    if (hideTask == null) {
      hideTask = new NoOpTask(this);
    } else {
      view.removeCallbacks(hideTask);
    }

    view.postDelayed(hideTask, 0);
  }

  private void cancelHide() {
    if (hideTask != null) {
      view.removeCallbacks(hideTask);
    }

    if (handleView != null) {
      handleView.dismiss();
    }
  }

  protected final void showAtOffset(int offset, boolean force) {
    // Without a layout, it only calls ensureLayout and leaves the anchor as it was.
    if (InkTextView.getInkLayout(view) == null) {
      InkTextView.ensureLayout(view);
    } else {
      // Unchanged offsets are skipped unless forced, so recordTap logs only real caret moves.
      if (offset != lastOffset || force) {
        applyOffset(offset);
        recordTap(offset);

        int line = InkTextView.getInkLayout(view).getLineForOffset(offset);
        // The caret x, minus 0.5, minus handleOffset, truncated. With a caret at 100.0, an offset
        // of 20 and a horizontal view offset of 8, anchorX is 79 + 8 = 87. anchorY is the caret
        // line's bottom plus the vertical offset.
        anchorX =
            (int) ((InkTextView.getInkLayout(view).getPrimaryHorizontal(offset)
                - 0.5f) - handleOffset);
        anchorY = InkTextView.getInkLayout(view).getLineBottom(line);
        anchorX += InkTextView.getHorizontalOffset(view);
        anchorY += InkTextView.getVerticalOffset(view);

        lastOffset = offset;
        needsUpdate = true;
      }
    }
  }

  protected abstract void applyOffset(int i);

  public final int isShowing() {
    // Returns the last positioned offset, or -1 until one is computed after show.
    return lastOffset;
  }

  @Override
  public final void onWindowPositionChanged(int x, int y, boolean fromWindowPositionListener,
                                            boolean fromWindowMoved) {
    // Re-anchors first. A window move forces recomputation even for the same offset.
    showAtOffset(getCaretIndex(), fromWindowMoved);

    if (fromWindowPositionListener || needsUpdate) {
      // Window movement during a drag is folded into grabX and grabY, keeping the finger-to-handle
      // distance constant.
      if (dragging) {
        if (x != lastWindowX || y != lastWindowY) {
          grabX += x - lastWindowX;
          grabY += y - lastWindowY;
          lastWindowX = x;
          lastWindowY = y;
        }

        cancelHideTimer();
      }

      // The handle is visible while dragging. Otherwise it is visible only outside batch edits,
      // and only when its tip point (anchorX + handleOffset, anchorY) is visible in the view.
      boolean visible = dragging || (!view.isBatchEditing() &&
      InkTextView.isPositionVisible(view, anchorX + handleOffset, anchorY));

      if (visible) {
        // The window position plus the anchor gives the popup location.
        x += anchorX;
        y += anchorY;

        if (popup.isShowing()) {
          popup.update(x, y, -1, -1);
        } else {
          popup.showAtLocation(view, 0, x, y);
        }
      } else {
        if (popup.isShowing()) {
          // This dismisses only the popup. The listener stays registered, so a later callback can
          // show the handle again.
          dismissAndHide();
        }
      }
      needsUpdate = false;
    }
  }

  @Override
  protected void onDraw(Canvas c) {
    drawable.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
    drawable.draw(c);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // Touch-down starts a fresh history at the current caret. It also saves the finger's
      // distance from the anchor and the window position for the drag.
      int offset = getCaretIndex();
      eventCount = 0;
      recordTap(offset);

      grabX = ev.getRawX() - anchorX;
      grabY = ev.getRawY() - anchorY;
      LayoutObserver observer = InkTextView.getPositionObserver(view);
      lastWindowX = observer.getWindowX();
      lastWindowY = observer.getWindowY();
      dragging = true;
      break;

    case MotionEvent.ACTION_UP:
      // Walks back from the newest entry over entries younger than 150 ms. Example: eventIndex 2,
      // count 3, entries aged 50, 100 and 500 ms. offsetCount becomes 2 and index 0, and since 500
      // > 350 the handle returns to eventOffsets[0]. This drops caret moves made just before
      // release.
      long now = SystemClock.uptimeMillis();
      int index = eventIndex;
      int count = Math.min(eventCount, 5);
      int offsetCount = 0;

      for (int i = 0; i < count; i++) {
        if (now - eventTimes[index] >= 150)
          break;
        else {
          offsetCount += 1;
        }
        index = (eventIndex - offsetCount + 5) % 5;
      }

      if (offsetCount > 0 && offsetCount < count &&
      (now - eventTimes[index] > 350)) {
        showAtOffset(eventOffsets[index], false);
      }

      dragging = false;
      break;

    case MotionEvent.ACTION_MOVE:
      float rawX = ev.getRawX();
      float rawY = ev.getRawY();
      // Vertical grab distances without the window position. Below maxDrag, the new value may rise
      // only up to maxDrag and never falls below the previous one. At or above maxDrag, it may
      // only fall, and never below maxDrag. Example: maxDrag 35, previous 10, current 50 gives 35.
      float previousOffsetY = grabY - lastWindowY;
      float currentOffsetY = rawY - anchorY - lastWindowY;
      float deltaY;

      if (previousOffsetY < maxDrag) {
        deltaY = Math.max(Math.min(currentOffsetY, maxDrag), previousOffsetY);
      } else {
        deltaY = Math.min(Math.max(currentOffsetY, maxDrag), previousOffsetY);
      }

      grabY = deltaY + lastWindowY;
      // Adding handleOffset undoes the shift built into anchorX. The negative minDrag moves the
      // target point up.
      dragTo(rawX - grabX +
      handleOffset, rawY - grabY +
      minDrag);

      break;

    case MotionEvent.ACTION_CANCEL:
      dragging = false;
      break;
    }

    // All events are consumed, so touches on the handle never reach the text view.
    return true;
  }

  public abstract void dragTo(float x, float y);

  public abstract int getCaretIndex();

  public final boolean isDragging() {
    return dragging;
  }

  /**
   * Hook that subclasses extend. The base version cancels the pending paste popup post and
   * dismisses the popup.
   */
  void cancelHideTimer() {
    cancelHide();
  }

  public void hide() {
    cancelHide();
  }
}
