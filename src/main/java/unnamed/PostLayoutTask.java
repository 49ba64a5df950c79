/*
 * Runnable that posts the panel's release task to the panel's handler, so the release work runs on
 * a later turn of that handler's queue; with no handler it does nothing.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class PostLayoutTask implements Runnable {
   final InputPanel panel;

   public PostLayoutTask(InputPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      if(InputPanel.getHandler(this.panel) != null) {
         InputPanel.getHandler(this.panel).post(InputPanel.getReleaseTask(this.panel));
      }

   }
}
