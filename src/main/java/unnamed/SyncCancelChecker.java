/*
 * Cancels the running sync when the network changes to one the settings do not allow. It reads the
 * SETTING_USE_3G4G preference and the current network type. A connected network of type 1 is
 * always allowed, and type 0 is allowed only with that preference on. Anything else, including
 * being disconnected, sets the sync manager's cancel flag. Nothing happens when the preferences or
 * the network checker are null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylazo.dionote.activity.Setting;

public final class SyncCancelChecker implements NetworkStateCallback {
    final Setting setting;

    public SyncCancelChecker(Setting setting) {
        this.setting = setting;
    }

    @Override
    public final void onNetworkStateChanged() {
        SharedPreferences sharedPreferences = setting.getSharedPreferences("SETTING_PREFERENCE", Context.MODE_PRIVATE);
        if (sharedPreferences != null && Setting.getNetworkChecker(setting) != null) {
            if (Setting.getNetworkChecker(setting).isNetworkConnected()) {
                boolean use3g4g = sharedPreferences.getBoolean("SETTING_USE_3G4G", false);
                int connectionType = Setting.getNetworkChecker(setting).getNetworkType();
                // Example: preference off and type 0 is not allowed, so control falls through and
                // the sync is cancelled.
                if (!use3g4g && connectionType == 1 || use3g4g && (connectionType == 1 || connectionType == 0)) {
                    return; // Network is allowed - do not cancel sync
                }
            }
            // Otherwise the current network is not allowed for sync
            if (Setting.getSyncManager(setting) != null) {
                // A null sync manager skips the cancel.
                Setting.getSyncManager(setting).setIsCancelSync(true);
            }
        }
    }
}
