/*
 * Blinks the editor cursor. Each run invalidates the cursor area and reposts itself 500 ms later
 * for as long as the view reports that it should blink. The view is held through a weak reference,
 * so the loop ends once the view is collected. Pause removes pending runs and blocks further runs
 * until resume is called.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import com.cylazo.inktextedit.editview.InkTextView;

import java.lang.ref.WeakReference;

public final class DelayedRedrawHandler extends Handler implements Runnable {
    private WeakReference viewRef;
    private boolean paused;

    public DelayedRedrawHandler(InkTextView view) {
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void run() {
        if (!paused) {
            // Removes any other pending copy of this runnable, so at most one run stays queued.
            this.removeCallbacks(this);
            InkTextView view = (InkTextView) this.viewRef.get();
            if (view != null) {
                if (InkTextView.shouldBlink(view)) {
                    if (InkTextView.getTextLayout(view) != null) {
                        view.invalidateCursor();
                    }

                    // Reposts only while blinking is wanted; when shouldBlink turns false the
                    // chain ends.
                    this.postAtTime(this, SystemClock.uptimeMillis() + 500L);
                }
            }
        }
    }

    public final void pause() {
        if (!paused) {
            this.removeCallbacks(this);
            paused = true;
        }
    }

    public final void resume() {
        // Only clears the flag. The blink loop continues only when run is posted again.
        paused = false;
    }
}
