/*
 * Runnable wrapper that calls InkTextView.runUpdate on its view each time it runs.
 */
package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;

public final class InkTextUpdater implements Runnable {
    final InkTextView view;

    public InkTextUpdater(InkTextView view2) {
        this.view = view2;
    }

    @Override
    public final void run() {
        InkTextView.runUpdate(this.view);
    }
}
