/*
 * Checks the stored token through the sync manager and stores the result as the activity's
 * logged-in flag. It then posts 257 on success or 258 on failure to the message handler, whose 258
 * case retries with the saved credentials.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class MemoSyncLoginRunnable implements Runnable {
    public MemoSyncLoginRunnable(MemoSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final boolean isLoginSucc = MemoSyncActivity.getSyncManager(activity).checkToken(MemoSyncActivity.getSyncCallback(activity));
        MemoSyncActivity.setLoggedIn(activity, isLoginSucc);

        if(MemoSyncActivity.isLoggedIn(activity)) {
            MemoSyncActivity.getMessageHandler(activity).sendEmptyMessage(257);
        } else {
            MemoSyncActivity.getMessageHandler(activity).sendEmptyMessage(258);
        }
    }

    final MemoSyncActivity activity;
}
