/*
 * Runnable that starts the InputPanel's background task through the panel's static entry point
 * when it runs.
 */
package unnamed;

import com.cylazo.inktextedit.inputpanel.InputPanel;

public final class PanelUpdateTask implements Runnable {
    final InputPanel panel;

    public PanelUpdateTask(InputPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        InputPanel.startBackgroundTask(this.panel);
    }
}
