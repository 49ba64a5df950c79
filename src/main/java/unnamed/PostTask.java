/*
 * Runnable that posts the panel's slide task to the panel's handler for a later turn of its queue;
 * with no handler it does nothing.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class PostTask implements Runnable {
   final InputPanel panel;

   public PostTask(InputPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      if(InputPanel.getHandler(this.panel) != null) {
         InputPanel.getHandler(this.panel).post(InputPanel.getSlideTask(this.panel));
      }

   }
}
