package unnamed;

import android.os.Handler;
import android.os.Message;

import com.cylazo.dionote.activity.ImportMemoList;

/**
 * Message 1 (ScanRunnable) shows the files found so far; message 0 (RestoreRunnable) ends the scan,
 * closing progress dialog 0 before the list is shown.
 */
public final class ImportHandler extends Handler {
    final ImportMemoList activity;

    public ImportHandler(ImportMemoList activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.activity.removeDialog(0);
            this.activity.isImporting = false;
        }
        ImportMemoList.updateList(this.activity);
    }
}
