/*
 * Commits any pending strokes on the input panel layout through completeStrokes when a close
 * notification arrives.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class CloseCallback implements CloseListener {
   final InputPanelLayout layout;

   public CloseCallback(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onClose() {
      this.layout.completeStrokes();
   }
}
