package unnamed;

/**
 * Runnable that calls EasyEditSpanHelper.hide on its helper, closing the popup and removing the
 * spans.
 */
final class EditSpanClearTask implements Runnable {
  final EasyEditSpanHelper helper;

  EditSpanClearTask(EasyEditSpanHelper helper) {
    this.helper = helper;
  }

  @Override
  public final void run() {
    EasyEditSpanHelper.hide(helper);
  }
}
