package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectOptionDismissListener implements DialogInterface.OnClickListener {
    final InkTextProjectActivity activity;

    public ProjectOptionDismissListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Closes the dialog whichever button or item was chosen.
     */
    @Override
    public final void onClick(DialogInterface dialog, int g) {
        dialog.dismiss();
    }
}
