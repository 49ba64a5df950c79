/*
 * Keeps the pen width in step with a seek bar. Each progress change is stored on the layout,
 * scaled into the preview line's width, set as the layout's pen width value, and passed to the
 * change listener if one is set.
 */
package unnamed;

import android.widget.SeekBar;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class PanelPenWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
   final InputPanelLayout layout;

   public PanelPenWidthSeekListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      InputPanelLayout.setStoredPenWidth(this.layout, progress);
      // Width is progress plus 2, scaled by panel height over max height; e.g. progress 3 with
      // panelHeight 300 and maxHeight 600 gives (3 + 2) * 0.5 = 2.5.
      float penWidth = (float)(progress + 2) * ((float)this.layout.panelHeight / (float)this.layout.maxHeight);
      InputPanelLayout.getPreviewLine(this.layout).setPenWidth(penWidth);
      this.layout.setPenWidthValue(progress);
      if(InputPanelLayout.getChangeListener(this.layout) != null) {
         InputPanelLayout.getChangeListener(this.layout).onPenWidthChanged(progress);
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
