/*
 * Reacts to a network state change by opening the SETTING_PREFERENCE store, with mode 0 (private
 * to the app), and reading the activity's connection info. It returns early if either is null.
 * When the network is connected it reads the mobile-data sync flag and the network type.
 */
package unnamed;

import android.content.SharedPreferences;

import com.cylazo.dionote.activity.MemoSyncActivity;

public final class MemoSyncNetworkListener implements NetworkStateCallback {

    public MemoSyncNetworkListener(MemoSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNetworkStateChanged() {
        SharedPreferences prefs = activity.getSharedPreferences("SETTING_PREFERENCE", 0);
        if(prefs == null || MemoSyncActivity.getConnectionInfo(activity) == null)
            return;

        if(MemoSyncActivity.getConnectionInfo(activity).isNetworkConnected()) {
            prefs.getBoolean("SETTING_USE_3G4G_FOR_SYNC", false);
            MemoSyncActivity.getConnectionInfo(activity).getNetworkType();
        }
    }

    final MemoSyncActivity activity;
}
