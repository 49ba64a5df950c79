package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectDialogCancelListener implements DialogInterface.OnCancelListener {
    final InkTextProjectActivity activity;

    public ProjectDialogCancelListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Cancelling the dialog triggers no further action here.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
