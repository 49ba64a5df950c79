/*
 * Runnable that starts the input panel's release thread through InputPanel.startReleaseThread when
 * run.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class HideTask implements Runnable {
   final InputPanel panel;

   public HideTask(InputPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      InputPanel.startReleaseThread(this.panel);
   }
}
