/*
 * Forwards each reported value unchanged to InputPanelLayout.applyInputType for the held layout.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class PenWidthCallback implements PenWidthListener {
   final InputPanelLayout layout;

   public PenWidthCallback(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onValueChanged(int value) {
      InputPanelLayout.applyInputType(this.layout, value);
   }
}
