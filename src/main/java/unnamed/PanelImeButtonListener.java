package unnamed;

import com.cylazo.ink.InkTextPanelActivity;

/**
 * Adds no members beyond holding the activity it was built with.
 */
public final class PanelImeButtonListener implements ActivityCallback {
    final InkTextPanelActivity activity;

    public PanelImeButtonListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }
}
