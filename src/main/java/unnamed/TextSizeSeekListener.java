/*
 * Applies font size seek bar changes. A progress that differs from the stored index becomes the
 * new index, the change listener is told, and the editor's text size is set from
 * InkTextEdit.textSizes at that index.
 */
package unnamed;

import android.widget.SeekBar;

import com.cylazo.inktextedit.editview.InkTextEdit;
import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
   final InputPanelLayout layout;

   public TextSizeSeekListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // Equal values are skipped, so a setProgress made after the index was already stored, as the
      // step buttons do, causes no repeat update.
      if(InputPanelLayout.getFontSize(this.layout) != progress) {
         InputPanelLayout.setFontSize(this.layout, progress);
         if(InputPanelLayout.getChangeListener(this.layout) != null) {
            EditorListener listener = InputPanelLayout.getChangeListener(this.layout);
            float[] sizes = InkTextEdit.textSizes;
            InputPanelLayout.getFontSize(this.layout);
            listener.onTextSizeChanged();
         }

         // Progress is used directly as the table index, so the bar's maximum must not exceed
         // textSizes.length - 1.
         InputPanelLayout.getInkTextEdit(this.layout).setTextSize(InkTextEdit.textSizes[InputPanelLayout.getFontSize(this.layout)]);
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
