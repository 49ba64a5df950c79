/*
 * Turns touch gestures on the memo editor into navigation. onDown resets the shared flick
 * direction kept on the activity. A single tap first checks whether the activity is finishing,
 * whether the memo is locked, and whether the tap is within the top and bottom panel bounds. It
 * then closes the options view in mode 0, or opens the current memo in view mode 1 and prepares
 * its ink or sketch view. A horizontal fling sets the flick direction and asks the page navigator
 * for the next or previous memo in the list adapter, wrapping at both ends. Page indices come from
 * the Integer tag on the preview image.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoGestureListener extends GestureDetector.SimpleOnGestureListener {
  final MemoEditActivity activity;

  public MemoGestureListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onDown(final MotionEvent e) {
    // Every gesture begins by clearing the flick direction so a stale value is not seen; returning
    // true makes GestureDetector keep delivering the rest of the gesture.
    MemoEditActivity.setFlickDirection(activity, FlickDirection.FLICK_NONE);

    return true;
  }

  /**
   * Consumes a `single tap` event
   *
   * @param e The {@link MotionEvent}
   *
   * @return If the event be consumed
   */
  @Override
  public boolean onSingleTapConfirmed(final MotionEvent e) {
    // Taps are not consumed while the activity is finishing; on a locked memo a tap only leaves
    // preview mode.
    if (activity.isFinishing()) {
      return false;
    } else if (MemoEditActivity.isLocked(activity)) {
      MemoEditActivity.setPreviewMode(activity, false);
      return true;
    }

    final Rect rect = new Rect();

    // When not editing and the top panel is visible, a tap whose raw Y lies below that panel's top
    // edge is left unconsumed.
    if (!MemoEditActivity.isEditing(activity)) {
      MemoEditActivity.getTopPanel(activity).getGlobalVisibleRect(rect);
      if (MemoEditActivity.getTopPanel(activity).getVisibility() == View.VISIBLE
              && rect.top < e.getRawY()) {
        return false;
      }
    }

    // The same rect is reused; while the bottom panel is visible, any tap above its bottom edge is
    // left unconsumed, comparing raw screen Y with global coordinates.
    MemoEditActivity.getBottomPanel(activity).getGlobalVisibleRect(rect);
    if (MemoEditActivity.getBottomPanel(activity).getVisibility() == View.VISIBLE
            && rect.bottom > e.getRawY()) {
      return false;
    }

    // Read before the view mode changes below, from the memo that is current at tap time.
    final boolean isInkMemo =
            MemoEditActivity.getCurrentMemo(activity).memoType == MemoType.INK_TEXT_MEMO;

    // In mode 0 with the options view open, a tap closes the options, shows the sketch layer and
    // selects the page stored as the preview image's Integer tag.
    if (MemoEditActivity.getViewMode(activity) == 0
            && MemoEditActivity.getMemoOptionsView(activity).getVisibility() == View.VISIBLE) {
      MemoEditActivity.getMemoOptionsView(activity).setVisibility(View.GONE);

      MemoEditActivity.setSketchVisibility(activity, View.VISIBLE);
      activity.selectPage(
              ((Integer) MemoEditActivity.getPreviewImage(activity).getTag()).intValue());
    } else {
      if (0 == MemoEditActivity.getViewMode(activity)) {
        // In mode 0 an unavailable memo swallows the tap; when not editing, a memo whose file
        // fails the intact check shows the not-exist toast instead of opening.
        if (!MemoEditActivity.isMemoAvailable(activity)) {
          return true;
        } else if (!MemoEditActivity.isEditing(activity)
                && !MemoEditActivity.getMemoRecordStore(activity).isMemoFileIntact(
                MemoEditActivity.getCurrentMemo(activity).id)) {
          MemoEditActivity.getMessageToast(activity).getToastForResource(R.string.memo_not_exist).show();
          return true;
        }
      }

      // Opening runs only outside mode 1: the page index and mode are set first, then the ink or
      // sketch view is prepared, and then the toolbar and action bar are refreshed.
      if (1 != MemoEditActivity.getViewMode(activity)) {
        MemoEditActivity.setCurrentPageIndex(activity, MemoEditActivity
                .getCurrentMemo(activity).index);

        MemoEditActivity.getMemoOptionsView(activity).setVisibility(View.GONE);
        MemoEditActivity.setViewMode(activity, 1);

        if (isInkMemo) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            MemoEditActivity.getEditorView(activity).setDrawingCacheEnabled(false);
            MemoEditActivity.getEditorView(activity).setDrawingCacheEnabled(true);
          }
          // Puts the ink cursor at the character under the activity's stored touch coordinates, so
          // the memo opens at the tapped position.
          MemoEditActivity.applyInkPoint(activity, MemoEditActivity.getInkView(activity)
                  .getCursorIndexAt(MemoEditActivity.getTouchX(activity),
                          MemoEditActivity.getTouchY(activity)));
          MemoEditActivity.refreshInkCanvas(activity);

          MemoEditActivity.getHandler(activity).sendEmptyMessageDelayed(9, 200L);
        } else {
          // Sketch memos hide the sketch view and show its container before showSketchMode runs.
          MemoEditActivity.getSketchView(activity).setVisibility(View.GONE);
          MemoEditActivity.getSketchContainer(activity).setVisibility(View.VISIBLE);

          MemoEditActivity.showSketchMode(activity);
        }

        MemoEditActivity.refreshToolbar(activity);
        MemoEditActivity.updateActionBar(activity);
      }
    }

    return true;
  }

  /**
   * Consumes a `fling` event
   *
   * @param e1 First touch event
   * @param e2 Second touch event
   * @param v X velocity
   * @param v2 Y velocity
   *
   * @return If the event be consumed
   */
  @Override
  public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float v,
          final float v2) {
    // Flings are not consumed while finishing, while editing, or with the options view shown.
    if (activity.isFinishing()) {
      return false;
    } else if (MemoEditActivity.isEditing(activity)) {
      return false;
    } else if (MemoEditActivity.getMemoOptionsView(activity).getVisibility() == View.VISIBLE) {
      return false;
    }

    try {
      MemoEditActivity.setFlickDirection(activity, FlickDirection.FLICK_NONE);

      // With the thumbnail list visible, a fling ending above y 400 with under 100 px of vertical
      // travel is not consumed; for example an end y of 300 with 50 px of travel returns false.
      if (MemoEditActivity.getMemoListView(activity).getVisibility() == View.VISIBLE
              && e2.getY() < 400.0F
              && Math.abs(e1.getY() - e2.getY()) < 100.0F) {
        return false;
      }

      // Order the two points by their x coordinate
      final double x1 = e1.getX() < e2.getX() ? e1.getX() : e2.getX();
      // x1 is the smaller x, and the equality tests recover which event it came from; for example
      // e1 (500,300) and e2 (200,320) give left (200,320) and right (500,300).
      final double x2 = x1 == e1.getX() ? e2.getX() : e1.getX();
      final double y1 = x1 == e1.getX() ? e1.getY() : e2.getY();
      final double y2 = y1 == e1.getY() ? e2.getY() : e1.getY();

      // Both flick branches require this angle to be strictly between -45 and 45.
      final double ankle = MemoEditActivity.calculateAngle(x1, y1, x2, y2);

      // Start more than 150 px right of the end, with an x velocity above 100, moves to the next
      // memo; from the last index it wraps to item 0, so with 3 items index 2 goes to 0.
      if ((e1.getX() - e2.getX()) > 150.0F
              && Math.abs(v) > 100
              && -45 < ankle && ankle < 45) {
        MemoEditActivity.setFlickDirection(activity, FlickDirection.FLICK_LEFT);

        // The preview tag must be an Integer page index; a missing tag throws and is swallowed by
        // the catch below.
        final int index = (Integer) MemoEditActivity.getPreviewImage(activity).getTag();
        if ((MemoEditActivity.getMemoListView(activity).getAdapter().getCount() - 1) > index) {
          final MemoItem memo =
                  (MemoItem) MemoEditActivity.getMemoListView(activity).getAdapter().getItem(
                          index + 1);
          MemoEditActivity.getPageNavigator(activity)
                  .onMemoAction(index + 1, memo, true);
        } else {
          final MemoItem memo =
                  (MemoItem) MemoEditActivity.getMemoListView(activity).getAdapter().getItem(
                          0);
          MemoEditActivity.getPageNavigator(activity).onMemoAction(0, memo, true);
        }
      } else if ((e2.getX() - e1.getX()) > 150.0F
              && Math.abs(v) > 100
              && -45 < ankle && ankle < 45) {
        // The mirror case moves to the previous memo; at index 0 it wraps to the last item, count
        // minus 1.
        MemoEditActivity.setFlickDirection(activity, FlickDirection.FLICK_RIGHT);

        final int index = (Integer) MemoEditActivity.getPreviewImage(activity).getTag();
        if (index > 0) {
          final MemoItem memo =
                  (MemoItem) MemoEditActivity.getMemoListView(activity).getAdapter().getItem(
                          index - 1);
          MemoEditActivity.getPageNavigator(activity)
                  .onMemoAction(index - 1, memo, true);
        } else {
          final MemoItem memo =
                  (MemoItem) MemoEditActivity.getMemoListView(activity).getAdapter().getItem(
                          MemoEditActivity.getMemoListView(activity).getAdapter().getCount()
                                  - 1);
          MemoEditActivity.getPageNavigator(activity).onMemoAction(
                  MemoEditActivity.getMemoListView(activity).getAdapter().getCount() - 1, memo,
                  true);
        }
      }
    } catch (final Exception e) {
      e.getMessage();
    }

    return true;
  }
}
