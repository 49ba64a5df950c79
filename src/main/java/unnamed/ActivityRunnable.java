/*
 * Can run on any thread and moves work onto the ImportMemoList activity's UI thread by posting an
 * ImportMemoRunnable that holds this object.
 */
package unnamed;

import com.cylazo.dionote.activity.ImportMemoList;

public final class ActivityRunnable implements Runnable {
    final ImportMemoList activity;

    public ActivityRunnable(ImportMemoList activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(new ImportMemoRunnable(this));
    }
}
