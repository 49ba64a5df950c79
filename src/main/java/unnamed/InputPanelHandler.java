/*
 * Handler for an InputPanel. Every message, whatever its what code, makes the panel's layout
 * complete its pending strokes.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class InputPanelHandler extends Handler {
   final InputPanel panel;

   public InputPanelHandler(InputPanel panel) {
      // The no-argument Handler constructor binds to the looper of the thread that creates it.
      super();
      this.panel = panel;
   }

   @Override
   public final void handleMessage(Message msg) {
      InputPanel.getLayout(this.panel).completeStrokes();
   }
}
