package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextPanelActivity;

public final class PanelDialogDismissListener implements DialogInterface.OnClickListener {
    final InkTextPanelActivity activity;

    public PanelDialogDismissListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Closes the dialog for any button or item; which is never examined.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
