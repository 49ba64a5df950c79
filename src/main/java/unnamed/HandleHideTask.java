package unnamed;

/**
 * Runnable posted by SelectionHandle.scheduleHide. When run, it shows the handle's paste popup
 * controller.
 */
final class HandleHideTask implements Runnable {
  final SelectionHandle handle;

  HandleHideTask(SelectionHandle selectionHandle) {
    handle = selectionHandle;
  }

  @Override
  public final void run() {
    handle.handleView.show();
  }
}
