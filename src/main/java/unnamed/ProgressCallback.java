/*
 * Stores the given index as the layout's font size index and moves the font size seek bar, when
 * present, to match. The mapped result is always 0.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class ProgressCallback implements IndexMapper {
   final InputPanelLayout layout;

   public ProgressCallback(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final int map(int index) {
      InputPanelLayout.setFontSize(this.layout, index);
      if(InputPanelLayout.getFontSizeSeek(this.layout) != null) {
         InputPanelLayout.getFontSizeSeek(this.layout).setProgress(InputPanelLayout.getFontSize(this.layout));
      }

      return 0;
   }
}
