/*
 * Turns login and sync events into updates on the memo sync screen. The events come from the login
 * runnable, from the progress callback and from this handler itself. On startup the login runnable
 * sends 257 for a valid token or 258 otherwise. Code 258 retries with the saved id and password,
 * and posts 260 if either is empty, which resets the screen to the logged-out form. Codes 263,
 * 264, 265 and 272 open dialogs 514 to 517 with the message data as arguments. Codes 2304 to 2307
 * report sync results as toasts.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoSyncActivity;
import com.cylazo.dionote.util.sync.SyncType;

public final class MemoSyncHandler extends Handler {
    public MemoSyncHandler(MemoSyncActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 256:
                activity.showDialog(512);
                // The sync runnable runs on a new thread, started after dialog 512 appears, so the
                // work does not run inside this handler.
                new Thread(MemoSyncActivity.getSyncRunnable(activity)).start();
                break;

            case 257:
            // Both codes switch to the logged-in layout: the form is hidden, the start button is
            // shown and both fields are disabled.
            case 259:
                MemoSyncActivity.showLastSyncTime(activity);
                MemoSyncActivity.getLoginoutButton(activity).setText(R.string.log_out);
                MemoSyncActivity.getLoginForm(activity).setVisibility(View.GONE);
                MemoSyncActivity.getStartSyncButton(activity).setVisibility(View.VISIBLE);
                MemoSyncActivity.getIdEdit(activity).setEnabled(false);
                MemoSyncActivity.getPasswordEdit(activity).setEnabled(false);

                // dismissDialog throws IllegalArgumentException when dialog 512 was never shown
                // through showDialog. Catching it lets the state change finish in that case.
                try {
                    activity.dismissDialog(512);
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
                MemoSyncActivity.getMemoHelper(activity).getToastForResource(R.string.log_in).show();
                break;

            case 258:
                final String id = MemoSyncActivity.getSharedPrefs(activity).getString("MEMO_SYNC_PREF_ID", "");
                final String pw = MemoSyncActivity.getSharedPrefs(activity).getString("MEMO_SYNC_PREF_PW",
                        "");
                // A retry needs both saved values to be non-empty. Its outcome comes back later
                // through the sync callback, so the screen is left as it is for now.
                if(id.length() > 0 && pw.length() > 0) {
                    MemoSyncActivity.getSyncManager(activity).login(id, pw, MemoSyncActivity.getSyncCallback(activity)); // run login only
                    break;
                }
                // Missing credentials are treated as a failed login, by posting 260 to this same
                // handler.
                sendEmptyMessage(260);
                break;
            case 260:
                // Only Google Drive shows the id and password form again. The flag is cleared and
                // the failure toast is shown for every type.
                if(MemoSyncActivity.getSyncType(activity) == SyncType.GoogleDrive) {
                    MemoSyncActivity.getLoginForm(activity).setVisibility(View.VISIBLE);
                }
                MemoSyncActivity.getStartSyncButton(activity).setVisibility(View.GONE);
                MemoSyncActivity.setLoggedIn(activity, false);
                MemoSyncActivity.getMemoHelper(activity).getToastForResource(R.string.login_fail).show();

                try {
                    activity.dismissDialog(512);
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // falls through
            case 261:
                // Code 260 falls into this case, so both codes end with the login prompt, the
                // log-in label and empty id and password fields.
                MemoSyncActivity.getLoginComment(activity).setText(String.format(activity.getString(R.string.sync_login_desc), MemoSyncActivity.getSyncServiceName(activity)));
                MemoSyncActivity.getLoginoutButton(activity).setText(R.string.log_in);
                
                MemoSyncActivity.getIdEdit(activity).setText("");
                MemoSyncActivity.getPasswordEdit(activity).setText("");

                break;

            case 262:
                Bundle bundle = msg.getData();

                // Sets the same logged-in layout as 257 and 259, but without the login toast.
                MemoSyncActivity.showLastSyncTime(activity);
                MemoSyncActivity.getLoginoutButton(activity).setText(R.string.log_out);
                MemoSyncActivity.getLoginForm(activity).setVisibility(View.GONE);
                MemoSyncActivity.getStartSyncButton(activity).setVisibility(View.VISIBLE);
                MemoSyncActivity.getIdEdit(activity).setEnabled(false);
                MemoSyncActivity.getPasswordEdit(activity).setEnabled(false);
                try {
                    activity.dismissDialog(512);
                } catch(IllegalArgumentException e) {}
                break;
            case 263:
                // The data bundle is passed on as dialog arguments, for example the list that 263
                // carries under KEY_CONFLICT_LIST.
                bundle = msg.getData();
                activity.showDialog(514, bundle);
                break;
            case 264:
                bundle = msg.getData();
                activity.showDialog(515, bundle);
                break;
            case 265:
                bundle = msg.getData();
                activity.showDialog(516, bundle);
                break;
            case 272:
                bundle = msg.getData();
                activity.showDialog(517, bundle);
                break;

            case 2304:
                bundle = msg.getData();
                if(bundle != null) {
                    final String errType = bundle.getString("toastMsg");
                    if(errType != null && !errType.isEmpty())
                        MemoSyncActivity.getMemoHelper(activity).getToastForText(errType).show();
                    else
                        MemoSyncActivity.getMemoHelper(activity).getToastForResource(R.string.sync_fail).show();
                } else
                    MemoSyncActivity.getMemoHelper(activity).getToastForResource(R.string.sync_fail).show();
                break;

            case 2305:
                // Completion and cancel refresh the last sync time before they toast. Code 2306
                // only shows the failure text.
                MemoSyncActivity.showLastSyncTime(activity);
                final int nMsg = R.string.complete_sync;
                MemoSyncActivity.getMemoHelper(activity).getToastForResource(nMsg).show();
                break;

            case 2306:
                MemoSyncActivity.getMemoHelper(activity).getToastForResource(R.string.sync_fail).show();
                break;

            case 2307:
                MemoSyncActivity.showLastSyncTime(activity);
                MemoSyncActivity.getMemoHelper(activity).getToastForResource(R.string.cancel_sync).show();
                break;
        }
    }

    final MemoSyncActivity activity;
}
