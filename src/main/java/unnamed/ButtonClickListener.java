/*
 * Routes clicks on the input panel layout's buttons by comparing the clicked view with each button
 * the layout holds. Enter, Space, Backspace, handle and search first dismiss any open popup. Enter
 * and Space then commit pending strokes and send a key down to the ink text editor. Backspace
 * undoes the last stroke, the handle button switches input mode, the setting button toggles
 * popups, and the search button fires the search listener.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class ButtonClickListener implements View.OnClickListener {
   final InputPanelLayout layout;

   public ButtonClickListener(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onClick(View view) {
      if(view == InputPanelLayout.getEnterButton(this.layout)) {
         if(this.layout.isAnyPopupShowing()) {
            this.layout.dismissAllPopupWindow();
         }

         // Strokes are committed before the key is sent, so pending handwriting reaches the editor
         // ahead of the key; KeyEvent(0, 66) is an ACTION_DOWN for KEYCODE_ENTER.
         this.layout.completeStrokes();
         InputPanelLayout.getInkTextEdit(this.layout).dispatchKeyEvent(new KeyEvent(0, 66));
      } else if(view == InputPanelLayout.getSpaceButton(this.layout)) {
         if(this.layout.isAnyPopupShowing()) {
            this.layout.dismissAllPopupWindow();
         }

         this.layout.completeStrokes();
         // Same order as Enter, with 62 being KEYCODE_SPACE.
         InputPanelLayout.getInkTextEdit(this.layout).dispatchKeyEvent(new KeyEvent(0, 62));
      } else if(view == InputPanelLayout.getBackspaceButton(this.layout)) {
         if(this.layout.isAnyPopupShowing()) {
            this.layout.dismissAllPopupWindow();
         }

         // Only the last drawn stroke is removed; no delete key is sent to the editor on a plain
         // click.
         InputPanelLayout.getInputPanel(this.layout).undoStroke();
      } else if(view == InputPanelLayout.getHandleButton(this.layout)) {
         if(this.layout.isAnyPopupShowing()) {
            this.layout.dismissAllPopupWindow();
         }

         // In mode 1 with strokes drawn, they are committed before the mode changes; in mode 0 the
         // editor is told of the switch first. Both paths then reach toggleInputMode.
         if(InputPanelLayout.getInputPanel(this.layout).getStrokeCount() > 0 && this.layout.getInputMode() == 1) {
            this.layout.completeStrokes();
         } else if(this.layout.getInputMode() == 0) {
            InputPanelLayout.getInkTextEdit(this.layout).onInputModeSwitch();
         }

         // skipHideDelay(false) is called before toggleInputMode.
         this.layout.skipHideDelay(false);
         InputPanelLayout.toggleInputMode(this.layout);
      } else if(view == InputPanelLayout.getStrokeSettingButton(this.layout) || view == InputPanelLayout.getTopStrokeButton(this.layout)) {
         InputPanelLayout.setStrokeSettingMode(this.layout, true);
      } else if(view == InputPanelLayout.getSettingOptionButton(this.layout)) {
         // Acts as a toggle: a showing setting popup is closed, otherwise any open stroke popup is
         // closed first so the two never show together.
         if(InputPanelLayout.getSettingPopup(this.layout) != null && InputPanelLayout.getSettingPopup(this.layout).isShowing()) {
            InputPanelLayout.closeFontSettingPopup(this.layout);
         } else {
            if(InputPanelLayout.isStrokePopupOpen(this.layout)) {
               InputPanelLayout.closeStrokeSettingPopup(this.layout);
            }

            InputPanelLayout.showSettingPopup(this.layout);
         }
      } else if(view == InputPanelLayout.getSearchButton(this.layout)) {
         if(this.layout.isAnyPopupShowing()) {
            this.layout.dismissAllPopupWindow();
         }

         // Without a search listener the click only dismisses popups and leaves strokes
         // uncommitted.
         if(InputPanelLayout.getSearchClickListener(this.layout) != null) {
            this.layout.completeStrokes();
            InputPanelLayout.getSearchClickListener(this.layout).onSearch();
         }
      } else if(view == InputPanelLayout.getStrokeBackLayout(this.layout)) {
         // Undoes what the stroke setting buttons above turn on.
         InputPanelLayout.setStrokeSettingMode(this.layout, false);
      }

   }
}
