/*
 * Runnable that posts the InputPanel's idle task to the panel's handler, and does nothing when the
 * panel has no handler.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class PostColorRunnable implements Runnable {
    final InputPanel panel;

    public PostColorRunnable(InputPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        if (InputPanel.getHandler(this.panel) != null) {
            InputPanel.getHandler(this.panel).post(InputPanel.getIdleTask(this.panel));
        }

    }
}
