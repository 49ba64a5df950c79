package unnamed;

/**
 * Runnable that does nothing. scheduleFollow posts it when no task exists yet.
 */
final class NoOpTask implements Runnable {
  final SelectionHandle localNoOpTask;

  NoOpTask(SelectionHandle selectionHandle) {
    localNoOpTask = selectionHandle;
  }

  @Override
  public final void run() {
  }
}
