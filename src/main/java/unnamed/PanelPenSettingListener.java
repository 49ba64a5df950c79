package unnamed;

import com.cylazo.ink.InkTextPanelActivity;

/**
 * Adds no members beyond holding the activity it was built with.
 */
public final class PanelPenSettingListener implements MemoEditCallbackInterfaceB {
    final InkTextPanelActivity activity;

    public PanelPenSettingListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }
}
