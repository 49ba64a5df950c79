/*
 * Acts only on message 257, run on this handler's looper. It makes the panel root, content layout,
 * bottom layout and handle button of the InputPanelLayout visible, then clears the layout's
 * skip-hide-delay state. Any other message code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cylazo.inktextedit.inputpanel.InputPanelLayout;

/**
 * Message 257, posted by showInputPanel in pen mode, shows the pen panel.
 */
public final class HidePanelHandler extends Handler {
   final InputPanelLayout layout;

   public HidePanelHandler(InputPanelLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void handleMessage(Message message) {
      if(message.what == 257) {
         InputPanelLayout.getPanelRoot(this.layout).setVisibility(View.VISIBLE);
         InputPanelLayout.getContentLayout(this.layout).setVisibility(View.VISIBLE);
         InputPanelLayout.getBottomLayout(this.layout).setVisibility(View.VISIBLE);
         InputPanelLayout.getHandleButton(this.layout).setVisibility(View.VISIBLE);
         // Cleared only after all four views are visible again.
         InputPanelLayout.clearSkipHideDelay(this.layout);
      }
   }
}
