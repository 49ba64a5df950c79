package unnamed;

import com.cylazo.ink.InkTextPanelActivity;

/**
 * Adds no members beyond holding the activity it was built with.
 */
public final class PanelStubCallbackB implements MemoEditCallbackInterfaceB {
    final InkTextPanelActivity activity;

    public PanelStubCallbackB(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }
}
