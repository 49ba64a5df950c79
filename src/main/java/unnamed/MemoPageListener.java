/*
 * Switches the editor to another memo chosen from the page list. It makes the memo current, frees
 * the old preview bitmap, and interrupts the ink view's scroll parent. It then either reloads
 * through LoadMemoAdapterTask or directly shows the ink or sketch view, and finally scrolls the
 * list to the memo's position.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class MemoPageListener implements OnMemoActionListener {
  final MemoEditActivity activity;

  public MemoPageListener(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMemoAction(final int index, final MemoItem memo, final boolean isRightNow) {
    MemoEditActivity.setCurrentMemo(activity, memo);

    // The bitmap is recycled only if it is not already, and the field is then cleared so nothing
    // later draws a recycled bitmap.
    if (MemoEditActivity.getPreviewBitmap(activity) != null) {
      if (!MemoEditActivity.getPreviewBitmap(activity).isRecycled()) {
        MemoEditActivity.getPreviewBitmap(activity).recycle();
      }
      MemoEditActivity.setPreviewBitmap(activity, null);
    }

    // A synthetic ACTION_DOWN at (0,0) makes the ScrollView stop any running fling scroll before
    // the new memo is shown.
    if (MemoEditActivity.getInkView(activity).getParent() instanceof ScrollView) {
      final MotionEvent event =
              MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                      MotionEvent.ACTION_DOWN, 0.0f, 0.0f,
                      0);
      ((ScrollView) MemoEditActivity.getInkView(activity).getParent())
              .dispatchTouchEvent(event);
    }

    // When isRightNow is true, the adapter task runs with isFullLoad false, so no row is re-read
    // and only the view setup for the memo set above runs; the gesture listener always passes
    // true.
    if (isRightNow) {
      new LoadMemoAdapterTask(activity).execute(new Boolean[]{false});
    } else {
      if (MemoEditActivity.getCurrentMemo(activity).memoType
              == MemoType.INK_TEXT_MEMO) {
        MemoEditActivity.showInkTextView(activity);
      } else if (MemoEditActivity.getCurrentMemo(activity).memoType
              == MemoType.SKETCH_MEMO) {
        MemoEditActivity.showSketchMode(activity);
      }
    }

    // An index of -1 means no list position, so the list is scrolled only for a real index when
    // the list view exists.
    if (index != -1 && MemoEditActivity.getMemoListView(activity) != null) {
      MemoEditActivity.getMemoListView(activity).setSelection(index);
    }
  }
}
