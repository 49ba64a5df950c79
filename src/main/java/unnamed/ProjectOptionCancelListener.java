package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectOptionCancelListener implements DialogInterface.OnCancelListener {
    final InkTextProjectActivity activity;

    public ProjectOptionCancelListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Cancelling this dialog triggers no further action here.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
