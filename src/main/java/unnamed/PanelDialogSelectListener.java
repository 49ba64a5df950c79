package unnamed;

import android.content.DialogInterface;

import com.cylazo.ink.InkTextPanelActivity;

public final class PanelDialogSelectListener implements DialogInterface.OnClickListener {
    final InkTextPanelActivity activity;

    public PanelDialogSelectListener(InkTextPanelActivity inkactivity) {
        activity = inkactivity;
    }

    /**
     * which goes unchanged to saveEditData: an item position, or a negative button constant.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InkTextPanelActivity.saveEditData(activity, which);
    }
}
