/*
 * Network callback that cancels a running sync when there is no connection, or when the connection
 * type is not allowed by the SETTING_USE_3G4G flag in SETTING_PREFERENCE. Nothing happens if the
 * preferences or the network helper are missing.
 */
package unnamed;

import android.content.SharedPreferences;

import com.cylazo.dionote.activity.Login;

public final class NetworkSyncPolicyListener implements NetworkStateCallback {
    final Login login;

    public NetworkSyncPolicyListener(final Login login) {
        this.login = login;
    }

    @Override
    public final void onNetworkStateChanged() {
        final SharedPreferences sp = this.login.getSharedPreferences("SETTING_PREFERENCE", 0);
        if (sp != null && Login.getNetworkHelper(this.login) != null) {
            if (Login.getNetworkHelper(this.login).isNetworkConnected()) {
                final boolean useMobileData = sp.getBoolean("SETTING_USE_3G4G", false);
                final int networkType = Login.getNetworkHelper(this.login).getNetworkType();
                // Sync may go on over type 1, and over type 0 only when mobile data use is allowed
                if (!useMobileData && networkType == 1 || useMobileData && (networkType == 1 || networkType == 0)) {
                    return;
                }
            }
            // This is reached when there is no connection or the type is not allowed, for example
            // type 0 with the flag false. The manager may be absent, in which case nothing is
            // cancelled.
            if (Login.getSyncManager(this.login) != null) {
                Login.getSyncManager(this.login).setIsCancelSync(true);
            }
        }
    }
}
