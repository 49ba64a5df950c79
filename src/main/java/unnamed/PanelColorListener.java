package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

/**
 * Makes the colour picked in the stroke settings the panel's pen colour and shows it in the
 * preview line and the colour button.
 */
public final class PanelColorListener implements ColorSelectListener {
   final InputPanelLayout layout;

   public PanelColorListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onColorSelected(int color) {
      InputPanelLayout.getPreviewLine(this.layout).setColor(color);
      InputPanelLayout.getStrokeColorView(this.layout).setBackgroundColor(color);
      this.layout.setPenColor(color);
   }
}
