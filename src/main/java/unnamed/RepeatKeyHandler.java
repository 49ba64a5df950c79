/*
 * Drives repeated deletion while the backspace button stays pressed. Each message sends a delete
 * key to the editor and schedules the next message 67 ms later. The loop ends once the button is
 * no longer pressed or the cursor reaches the start.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

public final class RepeatKeyHandler extends Handler {
   final InputPanelLayout layout;

   public RepeatKeyHandler(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void handleMessage(Message message) {
      if(InputPanelLayout.getBackspaceButton(this.layout).isPressed()) {
         long elapsed = System.currentTimeMillis() - InputPanelLayout.getTimestamp(this.layout);
         // At position 0 or below nothing is left to delete, so the long press is cancelled and no
         // further message is queued.
         if(InputPanelLayout.getInkTextEdit(this.layout).getCursorPosition() <= 0) {
            InputPanelLayout.getBackspaceButton(this.layout).cancelLongPress();
         } else {
            // After two seconds of holding, the key carries flag 128, KeyEvent.FLAG_LONG_PRESS;
            // e.g. a press stamped 2500 ms ago sends the flagged key, one stamped 500 ms ago a
            // plain KEYCODE_DEL down.
            if(elapsed >= 2000L) {
               InputPanelLayout.getInkTextEdit(this.layout).dispatchKeyEvent(new KeyEvent(System.currentTimeMillis(), System.currentTimeMillis(), 0, 67, 0, 0, 0, 0, 128));
            } else {
               InputPanelLayout.getInkTextEdit(this.layout).dispatchKeyEvent(new KeyEvent(0, 67));
            }

            InputPanelLayout.getImeHandler(this.layout).sendEmptyMessageDelayed(0, 67L);
         }
      }

   }
}
