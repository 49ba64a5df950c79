/*
 * Starts the view's background task on a fresh thread; each call to run spawns another thread.
 */
package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;

public final class BackgroundRunner implements Runnable {
    final InkTextView view;

    public BackgroundRunner(InkTextView inkTextView) {
        this.view = inkTextView;
    }

    @Override
    public final void run() {
        new Thread(InkTextView.getBackgroundTask(this.view)).start();
    }
}
