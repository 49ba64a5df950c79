package unnamed;

import android.os.Environment;

import com.cylazo.dionote.activity.ImportMemoList;

/**
 * Scans the whole external storage for memo files, then tells the UI thread the scan is over.
 */
public final class RestoreRunnable implements Runnable {
    final ImportMemoList activity;

    public RestoreRunnable(ImportMemoList activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ImportMemoList.startScan(this.activity, Environment.getExternalStorageDirectory());
        ImportMemoList.getHandler(this.activity).sendEmptyMessage(0);
    }
}
