/*
 * After a commit, clears the layout's strokes and, when the ink text editor is in edit mode 3,
 * sets the handle button state to true.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class CommitCallback implements CommitListener {
   final InputPanelLayout layout;

   public CommitCallback(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onCommit() {
      this.layout.clearStrokes();
      if(InputPanelLayout.getInkTextEdit(this.layout).getEditMode() == 3) {
         InputPanelLayout.setHandleButtonState(this.layout, true);
      }

   }
}
