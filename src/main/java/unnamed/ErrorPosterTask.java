/*
 * Runnable that passes its stored message to the view's setError on whichever thread runs it.
 */
package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;

public final class ErrorPosterTask implements Runnable {
    final InkTextView view;
    private final CharSequence message;

    public ErrorPosterTask(InkTextView view2, CharSequence charSequence) {
        this.view = view2;
        this.message = charSequence;
    }

    @Override
    public final void run() {
        this.view.setError(this.message);
    }
}
