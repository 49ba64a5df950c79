package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectDialogDismissListener implements DialogInterface.OnClickListener {
    final InkTextProjectActivity activity;

    public ProjectDialogDismissListener(InkTextProjectActivity inkactivity) {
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
