package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextPanelActivity;

public final class PanelDialogCancelListener implements DialogInterface.OnCancelListener {
    final InkTextPanelActivity activity;

    public PanelDialogCancelListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Cancelling the dialog triggers no further action here.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
