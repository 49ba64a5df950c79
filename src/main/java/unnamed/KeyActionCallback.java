/*
 * Maps show and hide requests straight onto the input panel layout. It calls showInputPanel or
 * dismissInputPanel without checking mode, popups or content first, so each request is acted on in
 * any state.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

/**
 * Both requests always report handled, whatever dismissInputPanel itself returns.
 */
public final class KeyActionCallback implements HistoryState {
   final InputPanelLayout layout;

   public KeyActionCallback(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onShowRequested() {
      this.layout.showInputPanel();
      return true;
   }

   @Override
   public final boolean onHideRequested() {
      this.layout.dismissInputPanel();
      return true;
   }
}
