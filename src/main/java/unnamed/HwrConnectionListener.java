/*
 * Tracks the handwriting-recognition connection for one view. Connecting and disconnecting update
 * the view's connected flag, and a disconnect may start a reconnect. The other callbacks only
 * defer to the base class.
 */
package unnamed;

import com.cylazo.inktextedit.editview.InkTextView;
import com.cylazo.service.hwr.common.OnConnectionChangedListener;

public final class HwrConnectionListener extends OnConnectionChangedListener {
    final InkTextView view;

    public HwrConnectionListener(InkTextView view2) {
        this.view = view2;
    }

    @Override
    public final void onConnected() {
        super.onConnected();
        InkTextView.setHwrConnected(this.view, true);
    }

    @Override
    public final void onConnectionFailed() {
        super.onConnectionFailed();
    }

    /**
     * A reconnect is tried only while recognition is enabled and the view is shown. The view is
     * told of the loss before HandwritingRecognizer.connectServer is called.
     */
    @Override
    public final void onDisconnected() {
        super.onDisconnected();
        InkTextView.setHwrConnected(this.view, false);
        if (InkTextView.isHwrEnabled(this.view) && this.view.isShown()) {
            InkTextView.onHwrLost(this.view);
            HandwritingRecognizer.connectServer();
        }
    }

    @Override
    public final void onSessionCreated() {
        super.onSessionCreated();
    }

    @Override
    public final void onSessionFailed(int i) {
        super.onSessionFailed(i);
    }

    @Override
    public final void onSessionTerminated() {
        super.onSessionTerminated();
    }
}
