/*
 * Steps the font size index down by one per click while it is above 0. When the seek bar does not
 * yet show the new index, it moves the bar, notifies the change listener, and sets the editor's
 * text size from InkTextEdit.textSizes at that index.
 */
package unnamed;

import android.view.View;

import com.cylazo.inktextedit.editview.InkTextEdit;
import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class TextSizeDecrementListener implements View.OnClickListener {
   final InputPanelLayout layout;

   public TextSizeDecrementListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onClick(View view) {
      // Index 0 is the floor; e.g. at 0 a click changes nothing.
      if(InputPanelLayout.getFontSize(this.layout) > 0) {
         InputPanelLayout target = this.layout;
         InputPanelLayout.setFontSize(target, InputPanelLayout.getFontSize(target) - 1);
         // Should the bar's own listener be TextSizeSeekListener, the setProgress call finds the
         // stored index already equal and does no second update.
         if(InputPanelLayout.getFontSizeSeek(this.layout).getProgress() != InputPanelLayout.getFontSize(this.layout)) {
            InputPanelLayout.getFontSizeSeek(this.layout).setProgress(InputPanelLayout.getFontSize(this.layout));
            if(InputPanelLayout.getChangeListener(this.layout) != null) {
               EditorListener listener = InputPanelLayout.getChangeListener(this.layout);
               float[] sizes = InkTextEdit.textSizes;
               InputPanelLayout.getFontSize(this.layout);
               listener.onTextSizeChanged();
            }

            // The index stays within textSizes because the guard above never lets it go below 0.
            InputPanelLayout.getInkTextEdit(this.layout).setTextSize(InkTextEdit.textSizes[InputPanelLayout.getFontSize(this.layout)]);
         }
      }

   }
}
