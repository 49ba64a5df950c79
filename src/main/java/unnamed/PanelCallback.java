/*
 * Holds a reference to the input panel layout for InputPanelListener and declares no methods of
 * its own.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class PanelCallback implements InputPanelListener {
   final InputPanelLayout layout;

   public PanelCallback(InputPanelLayout layout) {
      this.layout = layout;
   }
}
