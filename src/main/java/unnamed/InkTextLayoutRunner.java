/*
 * Runnable that applies the view's pending start and end, reading both values when it runs rather
 * than when it is created.
 */
package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;

public final class InkTextLayoutRunner implements Runnable {
    final InkTextView view;

    public InkTextLayoutRunner(InkTextView view2) {
        this.view = view2;
    }

    @Override
    public final void run() {
        InkTextView.applyPendingRange(this.view, InkTextView.getPendingStart(this.view), InkTextView.getPendingEnd(this.view));
    }
}
