/*
 * Insertion-cursor form of SelectionHandle. It passes one drawable for both directions and centres
 * it on the caret. Each show call restarts a 4000 ms timer whose CursorHandleHideTask dismisses
 * the handle. hide and cancelHideTimer remove that timer. A short, still tap on the handle toggles
 * the paste popup, and release or cancel restarts the timer. Dragging turns the touch point into a
 * text offset and applies it as the selection.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cylazo.inktextedit.editview.InkTextView;

public final class CursorHandle extends SelectionHandle {
  private float downX;
  private float downY;

  private Runnable hideRunnable;

  final InkTextView view4;

  public CursorHandle(InkTextView inkTextView4, Drawable drawable) {
    super(inkTextView4, drawable, drawable);
    view4 = inkTextView4;
  }

  @Override
  public final void show() {
    super.show();
    // Within 15000 ms of a cut or copy, the paste popup is posted as well.
    if (SystemClock.uptimeMillis() - InkTextView.getLastCutOrCopyTime() < 15000) {
      scheduleHide();
    }

    // This runs last, so the auto-dismiss countdown starts fresh from this show.
    cancelHide();
  }

  /**
   * Unlike onTap's time check, this posts the paste popup every time.
   */
  public final void dismissAndHide() {
    show();
    scheduleHide();
  }

  /**
   * Restarts the auto-dismiss. It removes any pending hide runnable and posts it again 4000 ms
   * ahead. The runnable is built once so removeCallbacks can find it.
   */
  private void cancelHide() {
    cancelAutoHide();
    if (hideRunnable == null)
      hideRunnable = new CursorHandleHideTask(this);

    view4.postDelayed(hideRunnable, 4000);
  }

  private void cancelAutoHide() {
    if (hideRunnable != null)
      view4.removeCallbacks(hideRunnable);
  }

  @Override
  protected final int getHandleOffset(Drawable handleView,
                                      boolean isInsideText) {
    // Half the intrinsic width, so a 40 px wide drawable is shifted 20 px left of the caret. The
    // direction flag does not change the result.
    return handleView.getIntrinsicWidth() / 2;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent ev) {
    boolean result = super.onTouchEvent(ev);

    switch (ev.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      downX = ev.getRawX();
      downY = ev.getRawY();
      break;

    case MotionEvent.ACTION_UP:
      // ACTION_DOWN in the base class reset eventCount to 0 and recorded one entry. Each real
      // caret move during the drag adds one more, so a value of 1 means the caret never moved.
      boolean afterSingleTap = (eventCount > 1);

      // Only a single tap without a significant move toggles the paste popup
      if (!afterSingleTap) {
        float deltaX = downX - ev.getRawX();
        float deltaY = downY - ev.getRawY();
        // The squared distance avoids a square root. For example, moves of 3 and 4 px give 25,
        // which counts as a tap only if the squared slop exceeds 25.
        float distanceSquare = deltaX * deltaX + deltaY * deltaY;
        if (distanceSquare < InkTextView.getSquaredTouchSlop(view4)) {
          if (handleView != null && handleView.isShowing()) {
            handleView.dismiss();
          } else {
            dismissAndHide();
          }
        }
      }

      // Any release restarts the 4000 ms auto-dismiss.
      cancelHide();
      break;
    case MotionEvent.ACTION_CANCEL:
      cancelHide();
      break;
    }

    return result;
  }

  @Override
  public final int getCaretIndex() {
    return view.getCursorOffset();
  }

  @Override
  public final void applyOffset(final int caretIdx) {
    EditUtils.setSelection((SpanCallback) InkTextView.getBuffer(view4),
                                                                          caretIdx);
  }

  @Override
  public final void dragTo(float x, float y) {
    // getOffsetAt maps the point to an offset. showAtOffset ignores the offset if it equals the
    // current one.
    showAtOffset(view4.getOffsetAt(x, y), false);
  }

  @Override
  final void cancelHideTimer() {
    super.cancelHideTimer();
    // Also drops the auto-dismiss timer, so a dragged handle is not dismissed under the finger.
    cancelAutoHide();
  }

  @Override
  public final void hide() {
    super.hide();
    cancelAutoHide();
  }
}
