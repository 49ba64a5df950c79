/*
 * Watches an InkTextView's position in its window and passes it on to a fixed set of
 * PositionListener slots. It registers itself as a pre-draw listener when the first listener is
 * added and unregisters when the count falls to zero. Before each draw it reads the location again
 * and notifies a slot when the position changed, when forceNotify is set, or when that slot asked
 * for every pass. forceNotify is cleared after each pass.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.cylazo.inktextedit.editview.InkTextView;

public final class LayoutObserver implements ViewTreeObserver.OnPreDrawListener {
    final InkTextView view;
    /**
     * Number of listener and flag slots, fixed at six.
     */
    private final int capacity;
    /**
     * One flag per slot. When a slot's flag is true, that listener is called on every pre-draw,
     * even if nothing moved.
     */
    private boolean[] listenerFlags;
    private PositionListener[] listeners;
    private boolean positionChanged;
    private int listenerCount;
    private int lastX;
    private int lastY;
    /**
     * Set by callers so that the next pre-draw notifies every listener with forceNotify true; it
     * is cleared after that pass.
     */
    public boolean forceNotify;

    private LayoutObserver(InkTextView view) {
        this.view = view;
        this.capacity = 6;
        this.listeners = new PositionListener[this.capacity];
        this.listenerFlags = new boolean[this.capacity];
        this.positionChanged = true;
    }

    public final void addListener(PositionListener listener, boolean flag) {
        if (this.listenerCount == 0) {
            // Takes a location snapshot before registering, so the first pre-draw compares against
            // the current position.
            updateLocation();
            this.view.getViewTreeObserver().addOnPreDrawListener(this);
        }

        int emptySlot = -1;

        for (int i = 0; i < this.capacity; ++i) {
            PositionListener current = this.listeners[i];
            // Adding a listener that is already registered does nothing, and its flag stays as it
            // was.
            if (current == listener) {
                return;
            }

            if (emptySlot < 0 && current == null) {
                emptySlot = i;
            }
        }

        this.listeners[emptySlot] = listener;
        this.listenerFlags[emptySlot] = flag;
        ++this.listenerCount;
    }

    public final void removeListener(PositionListener listener) {
        int i = 0;

        while (true) {
            if (i < this.capacity) {
                // Clears only the first slot that holds the listener. A listener that is not found
                // leaves the count unchanged.
                if (this.listeners[i] != listener) {
                    ++i;
                    continue;
                }

                this.listeners[i] = null;
                --this.listenerCount;
            }

            // With no listeners left, the pre-draw hook is removed from the view tree.
            if (this.listenerCount == 0) {
                this.view.getViewTreeObserver().removeOnPreDrawListener(this);
            }

            return;
        }
    }

    public final int getWindowX() {
        return this.lastX;
    }

    public final int getWindowY() {
        return this.lastY;
    }

    @Override
    public final boolean onPreDraw() {
        updateLocation();

        for (int i = 0; i < this.capacity; ++i) {
            if (this.positionChanged || this.forceNotify || this.listenerFlags[i]) {
                PositionListener listener = this.listeners[i];
                if (listener != null) {
                    listener.onWindowPositionChanged(this.lastX, this.lastY, this.positionChanged, this.forceNotify);
                }
            }
        }

        this.forceNotify = false;
        // Returning true lets drawing go ahead.
        return true;
    }

    private void updateLocation() {
        // Writes into the view's tempCoords array, then compares it with the previous snapshot
        // before overwriting it.
        this.view.getLocationInWindow(this.view.tempCoords);
        this.positionChanged = this.view.tempCoords[0] != this.lastX || this.view.tempCoords[1] != this.lastY;
        this.lastX = this.view.tempCoords[0];
        this.lastY = this.view.tempCoords[1];
    }

    public LayoutObserver(InkTextView view, byte unused) {
        this(view);
    }
}
