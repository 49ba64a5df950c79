/*
 * Runnable that starts the input panel's slide thread through InputPanel.startSlideThread when
 * run.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class UpdateTask implements Runnable {
   final InputPanel panel;

   public UpdateTask(InputPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      InputPanel.startSlideThread(this.panel);
   }
}
