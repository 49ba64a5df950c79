package unnamed;

import android.content.DialogInterface;

import com.cylazo.dionote.activity.ImportMemoList;

/**
 * Cancelling the progress dialog stops the scan; the files found so far are listed.
 */
public final class ImportDialogCancelListener implements DialogInterface.OnCancelListener {
    final ImportMemoList activity;

    public ImportDialogCancelListener(ImportMemoList activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ImportMemoList.cancelSearch(this.activity);
    }
}
