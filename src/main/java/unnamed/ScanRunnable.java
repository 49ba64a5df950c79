package unnamed;

import com.cylazo.dionote.activity.ImportMemoList;

/**
 * Started for each file the scan adds: asks the UI thread to list it.
 */
public final class ScanRunnable implements Runnable {
    final ImportMemoList activity;

    public ScanRunnable(ImportMemoList activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ImportMemoList.getHandler(this.activity).sendEmptyMessage(1);
    }
}
