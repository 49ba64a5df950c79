/*
 * Handles clicks on the memo sync screen's start-sync and login/logout buttons, and tells them
 * apart by identity against the activity's getters. The start button checks network status before
 * it opens the sync dialog. The login/logout button branches on the logged-in flag and on the sync
 * type: Google Drive uses the id and password form, and Evernote calls login with no credentials
 * or callback. A Drive login result arrives later through the activity's sync callback, not here.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoSyncActivity;
import com.cylazo.dionote.util.sync.SyncType;

public final class MemoSyncClickListener implements View.OnClickListener {
    public MemoSyncClickListener(MemoSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The editor action listener also calls onClick directly with the login/logout button, so
        // the view must be the same instance the getter returns.
        if(v == MemoSyncActivity.getStartSyncButton(activity)) {
            // Status 1 and status 2 each show a short toast and stop. Any other value opens dialog
            // 513.
            switch(MemoSyncActivity.checkNetworkStatus(activity)) {
                case 1:
                    Toast.makeText(activity, R.string.sync_wifi_off_notify, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, R.string.sync_internet_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    activity.showDialog(513);
                    break;
            }
        } else if(v == MemoSyncActivity.getLoginoutButton(activity)) {
            // Both branches clear the logged-in flag before they call logout. A sync type other
            // than these two leaves the screen unchanged.
            if(MemoSyncActivity.isLoggedIn(activity)) { // Log Out
                // Clear UI
                if(MemoSyncActivity.getSyncType(activity) == SyncType.GoogleDrive) {
					MemoSyncActivity.setLoggedIn(activity, false);
                    MemoSyncActivity.getSyncManager(activity).logout();
                    MemoSyncActivity.getLoginForm(activity).setVisibility(View.VISIBLE);
                    MemoSyncActivity.getStartSyncButton(activity).setVisibility(View.GONE);
                    MemoSyncActivity.getLoginComment(activity).setText(String.format(activity.getString(R.string.sync_login_desc), MemoSyncActivity.getSyncServiceName(activity)));
                    MemoSyncActivity.getLoginoutButton(activity).setText(R.string.log_in);
                    
                    // Clearing and re-enabling both fields readies the form for a fresh login,
                    // which undoes the disabling the handler applies after a successful one.
                    MemoSyncActivity.getIdEdit(activity).setText("");
                    MemoSyncActivity.getPasswordEdit(activity).setText("");
                    MemoSyncActivity.getIdEdit(activity).setEnabled(true);
                    MemoSyncActivity.getPasswordEdit(activity).setEnabled(true);
                } else if(MemoSyncActivity.getSyncType(activity) == SyncType.Evernote) {
					MemoSyncActivity.setLoggedIn(activity, false);
                    MemoSyncActivity.getSyncManager(activity).logout();
                    MemoSyncActivity.getStartSyncButton(activity).setVisibility(View.GONE);
                    MemoSyncActivity.getLoginComment(activity).setText(String.format(activity.getString(R.string.sync_login_desc), MemoSyncActivity.getSyncServiceName(activity)));
                    MemoSyncActivity.getLoginoutButton(activity).setText(R.string.log_in);
                }
            } else {
                if(MemoSyncActivity.getSyncType(activity) == SyncType.GoogleDrive) {
                    String newId = MemoSyncActivity.getIdEdit(activity).getText().toString();
                    String newPw = MemoSyncActivity.getPasswordEdit(activity).getText().toString();
                    // An empty id or password shows an error toast and returns before any dialog
                    // opens or any login starts.
                    if(newId.length() <= 0 || newPw.length() <= 0) {
                        MemoSyncActivity.getMemoHelper(activity).getToastForResource(R.string.id_pw_error).show();
                        return;
                    }
                    
                    // Dialog 512 is shown first so that the handler's login success and failure
                    // cases have a dialog to dismiss.
                    activity.showDialog(512);
                    MemoSyncActivity.getSyncManager(activity).login(newId, newPw, MemoSyncActivity.getSyncCallback(activity));
                } else if(MemoSyncActivity.getSyncType(activity) == SyncType.Evernote) {
                    MemoSyncActivity.getSyncManager(activity).login(null, null, null);
                }
            }
        }
    }

    final MemoSyncActivity activity;
}
