/*
 * Reacts to edits in the ink text editor on behalf of the input panel layout. Item changes with a
 * positive count close an open setting popup. Content changes turn search mode on or off according
 * to the editor's edit mode, may flip the input mode, and always end by refreshing the layout's
 * buttons.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class PanelEventListener implements EditEventListener {
   final InputPanelLayout layout;

   public PanelEventListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onItemChanged(ItemView item, int start, int before, int count) {
      // Only a change with count above zero closes the popup; a change with count 0 leaves it
      // showing.
      if(InputPanelLayout.getSettingPopup(this.layout) != null && InputPanelLayout.getSettingPopup(this.layout).isShowing() && count > 0) {
         this.layout.dismissAllPopupWindow();
      }

   }

   @Override
   public final void onContentChanged(EditableSprite content) {
      if(InputPanelLayout.getInkTextEdit(this.layout).getEditMode() == 3) {
         InputPanelLayout.setSearchMode(this.layout, true);
         if(content.getCount() > 0) {
            // The mode is flipped when the first item's type equals the current mode, type 0 with
            // mode 0 or type 1 with mode 1; while content exists, input and the handle button are
            // then switched off.
            if(content.getItem(0).getType() == 0 && this.layout.getInputMode() == 0 || content.getItem(0).getType() == 1 && this.layout.getInputMode() == 1) {
               this.layout.dismissInputPanel();
               InputPanelLayout.toggleInputMode(this.layout);
            }

            InputPanelLayout.setInputEnabled(this.layout, false);
            InputPanelLayout.setHandleButtonState(this.layout, false);
         } else {
            // Empty content turns input and the handle button back on.
            InputPanelLayout.setInputEnabled(this.layout, true);
            InputPanelLayout.setHandleButtonState(this.layout, true);
         }
      } else {
         InputPanelLayout.setSearchMode(this.layout, false);
      }

      // Reached from every branch, so the buttons reflect whichever search and input state was
      // just set.
      this.layout.updateButtons();
   }

   @Override
   public final void onItemChanging(ItemView item, int start, int before, int count) {
   }
}
