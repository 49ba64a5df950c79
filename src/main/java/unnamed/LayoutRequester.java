package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;

public final class LayoutRequester implements Runnable {
    final InkTextView view;

    public LayoutRequester(InkTextView view2) {
        this.view = view2;
    }

    /**
     * Requests a fresh layout pass on the view when run.
     */
    @Override
    public final void run() {
        this.view.requestLayout();
    }
}
