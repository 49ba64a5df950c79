package unnamed;

/**
 * Runnable that CursorHandle posts after 4000 ms. It dismisses the handle and stops its position
 * callbacks.
 */
final class CursorHandleHideTask implements Runnable {
  final CursorHandle handle;

  CursorHandleHideTask(CursorHandle cursorHandle) {
    handle = cursorHandle;
  }

  @Override
  public final void run() {
    handle.dismissHandle();
  }
}
