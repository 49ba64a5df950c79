package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextPanelActivity;

public final class PanelOptionDismissListener implements DialogInterface.OnClickListener {
    final InkTextPanelActivity activity;

    public PanelOptionDismissListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Closes the dialog whichever button or item was chosen.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
