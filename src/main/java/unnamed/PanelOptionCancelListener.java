package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextPanelActivity;

public final class PanelOptionCancelListener implements DialogInterface.OnCancelListener {
    final InkTextPanelActivity activity;

    public PanelOptionCancelListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Cancelling this dialog triggers no further action here.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
