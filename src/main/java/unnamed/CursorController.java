/*
 * Drives the insertion-cursor handle of an InkTextView. A tap always shows the handle. If the last
 * cut or copy was less than 15000 ms ago, the tap also posts the paste popup. getHandle builds the
 * CursorHandle on first use and loads the view's insertion drawable if it is not loaded yet.
 * Leaving touch mode hides the handle, and detach removes this listener from the view tree
 * observer.
 */
package unnamed;

import android.os.SystemClock;

import com.cylazo.inktextedit.editview.InkTextView;

/**
 * A CursorController instance can be used to control a cursor in the text.
 */
public final class CursorController implements TouchModeChangeListener {
  private CursorHandle handle;

  final InkTextView view;

  private CursorController(InkTextView inkTextView) {
    view = inkTextView;
  }

  public CursorController(InkTextView inkTextView, byte unused) {
    this(inkTextView);
  }

  public final void onTap() {
    // lastCutOrCopyTime is set by InkClipboard.copySelection. Within the 15000 ms window,
    // dismissAndHide both shows the handle and posts the paste popup. Otherwise only the handle is
    // shown.
    if (SystemClock.uptimeMillis() - InkTextView.lastCutOrCopyTime < 15000) {
      getHandle().dismissAndHide();
    } else {
      getHandle().show();
    }
  }

  public final void showHandle() {
    // dismissAndHide shows the handle and posts the paste popup.
    getHandle().dismissAndHide();
  }

  public final void hideHandle() {
    // A handle that was never created is left alone, so hiding does not build one.
    if (handle != null)
      handle.dismissHandle();
  }

  /**
   * Removes the CursorController from the list of the TouchModeChangeListeners.
   */
  public final void detach() {
    view.getViewTreeObserver().removeOnTouchModeChangeListener(this);

    // The handle is hidden only if it exists. Its popup and position listener are not touched
    // here.
    if (handle != null) {
      handle.hide();
    }
  }

  @Override
  public final void onTouchModeChanged(final boolean isTouchMode) {
    if (!isTouchMode) {
      hideHandle();
    }
  }

  /**
   * Creates the CursorHandle on first use.
   */
  private CursorHandle getHandle() {
    // The drawable is cached on the view itself, so later handles for the same view reuse it.
    if (view.insertionHandle == null) {
      view.insertionHandle =
          view.context.getResources().getDrawable(view.insertionHandleRes);
    }
    if (handle == null) {
      handle = new CursorHandle(view, view.insertionHandle);
    }
    return handle;
  }
}
