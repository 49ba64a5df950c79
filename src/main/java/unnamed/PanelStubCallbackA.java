package unnamed;

import com.cylazo.ink.InkTextPanelActivity;

/**
 * Adds no members beyond holding the activity it was built with.
 */
public final class PanelStubCallbackA implements ActivityCallback {
    final InkTextPanelActivity activity;

    public PanelStubCallbackA(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }
}
