/*
 * Network callback that cancels the editor's sync task whenever the current connection is not
 * allowed by the user's network setting.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.cylazo.dionote.activity.MemoEditActivity;

public final class SyncCancelCallback implements NetworkStateCallback {
  final MemoEditActivity activity;

  public SyncCancelCallback(final MemoEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onNetworkStateChanged() {
    final SharedPreferences prefs =
            activity.getSharedPreferences("SETTING_PREFERENCE",
                    MemoEditActivity.MODE_PRIVATE);
    // Without preferences or network info, no decision can be made, so the sync is left running.
    if (prefs == null || MemoEditActivity.getNetworkInfo(activity) == null) {
      return;
    }

    if (MemoEditActivity.getNetworkInfo(activity).isNetworkConnected()) {
      final boolean useMobileNetwork =
              prefs.getBoolean("SETTING_USE_3G4G", false);
      final int networkType = MemoEditActivity.getNetworkInfo(activity).getNetworkType();
      // Allowed cases are Wi-Fi always, or mobile data when SETTING_USE_3G4G is true; for example
      // with the setting false and a mobile connection, the code falls through to cancel.
      if ((!useMobileNetwork && networkType == ConnectivityManager.TYPE_WIFI)
              || (useMobileNetwork
              && (networkType == ConnectivityManager.TYPE_WIFI
              || networkType == ConnectivityManager.TYPE_MOBILE))) {
        return;
      }
    }

    // Reached when the device is disconnected or on a disallowed network type; only the cancel
    // flag is set, and it is skipped when no task exists.
    if (MemoEditActivity.getSyncTask(activity) != null) {
      MemoEditActivity.getSyncTask(activity).setIsCancelSync(true);
    }
  }
}
