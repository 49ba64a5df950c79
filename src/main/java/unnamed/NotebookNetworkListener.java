/*
 * On a network change, the sync manager is told to cancel unless the current network type is
 * allowed. With SETTING_USE_3G4G off, only type 1 is allowed; with it on, types 1 and 0 are
 * allowed. For example, type 0 with the setting off reaches the cancel. A disconnected network
 * also reaches the cancel. Null preferences or a null data loader skip everything.
 */
package unnamed;

import android.content.SharedPreferences;

import com.cylazo.dionote.activity.NotebookCollection;

public final class NotebookNetworkListener implements NetworkStateCallback
{
	public NotebookNetworkListener(NotebookCollection activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void onNetworkStateChanged()
    {
        SharedPreferences prefs = activity.getSharedPreferences("SETTING_PREFERENCE", 0);
        if(prefs == null || NotebookCollection.getDataLoader(activity) == null) {
            return;
        }

        // Keep syncing only while the current network is allowed by the settings
        if(NotebookCollection.getDataLoader(activity).isNetworkConnected()){
            final boolean use3g4g = prefs.getBoolean("SETTING_USE_3G4G", false);
            final int currentNetworkMode = NotebookCollection.getDataLoader(activity).getNetworkType();
            if((!use3g4g && currentNetworkMode == 1) || (use3g4g && (currentNetworkMode == 1 || currentNetworkMode == 0))){
                return;
            }
        }
        if(NotebookCollection.getSyncManager(activity) != null)
        	NotebookCollection.getSyncManager(activity).setIsCancelSync(true);
    }
    
    final NotebookCollection activity;
}
