/*
 * Reports connectivity through the ConnectivityManager fetched once when the object is built;
 * getNetworkType relies on isNetworkConnected having checked it first.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkChecker {
  private Context context;
  private ConnectivityManager connectivityManager;
  
  public NetworkChecker(Context context) {
    this.context = context;
    this.connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
  }
  
  public final boolean isNetworkConnected() {
    // False when the manager or the active network info is null; otherwise the active network's
    // own connected state.
    return (this.connectivityManager != null && this.connectivityManager.getActiveNetworkInfo() != null) ? this.connectivityManager.getActiveNetworkInfo().isConnected() : false;
  }
  
  public final int getNetworkType() {
    // Returns -1 for every case that isNetworkConnected reports as false.
    return isNetworkConnected() ? this.connectivityManager.getActiveNetworkInfo().getType() : -1;
  }
}
