package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectDialogSelectListener implements DialogInterface.OnClickListener {
    final InkTextProjectActivity activity;

    public ProjectDialogSelectListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * Passes which unchanged to saveInk: the item position, or a negative constant for buttons.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	InkTextProjectActivity.saveInk(activity, which);
    }
}
