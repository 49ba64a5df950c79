/*
 * Switches input from the pen panel to the soft keyboard when message 256 arrives. It hides the
 * panel and leaves its handle button visible. It unlocks the editor's input connection when one
 * exists, then asks InputMethodManager to show the keyboard for the editor. Other message codes do
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cylazo.inktextedit.editview.InkTextEdit;
import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

/**
 * Message 256, posted by showInputPanel in keyboard mode, hides the pen panel and shows the soft
 * keyboard for the editor.
 */
public final class KeyboardHandler extends Handler {
   final InputPanelLayout layout;

   public KeyboardHandler(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void handleMessage(Message message) {
      if(message.what == 256) {
         InputPanelLayout.hideInputPanel(this.layout);
         InputPanelLayout.getHandleButton(this.layout).setVisibility(View.VISIBLE);
         InkTextEdit editor = InputPanelLayout.getInkTextEdit(this.layout);
         // The editor may have no input connection yet; the unlock is then skipped, but the
         // keyboard is still requested.
         if(editor.inputConnection != null) {
            editor.inputConnection.locked = false;
         }
         ((InputMethodManager)this.layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editor, 0);
      }
   }
}
