/*
 * Runnable wrapper that calls InkTextView.runRefresh on its view each time it runs.
 */
package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;

public final class InkTextRefresher implements Runnable {
    final InkTextView view;

    public InkTextRefresher(InkTextView view2) {
        this.view = view2;
    }

    @Override
    public final void run() {
        InkTextView.runRefresh(this.view);
    }
}
