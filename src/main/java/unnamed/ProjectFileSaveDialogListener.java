package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.cylazo.ink.InkTextProjectActivity;

public final class ProjectFileSaveDialogListener implements DialogInterface.OnClickListener {
    final InkTextProjectActivity activity;

    public ProjectFileSaveDialogListener(InkTextProjectActivity inkactivity) {
        activity = inkactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which picks the file, e.g. 2 gives "/InkTextEditor/inkTextEditSave2.dat"; savePath is
        // kept even if loading fails.
        activity.savePath = (String)(new StringBuilder("/InkTextEditor/inkTextEditSave"))
        		.append(which).append(".dat").toString();
        // A null result means nothing loaded, reported with a long toast.
        if (InkTextProjectActivity.loadData(activity, activity.savePath) == null)
            Toast.makeText(activity, "해당 파일이 존재하지 않습니다.", Toast.LENGTH_LONG).show();
    }
}
