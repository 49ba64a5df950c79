package unnamed;

import com.cylazo.dionote.activity.LaunchActivity;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.gstore.IabResult;

/**
 * After billing setup, queries the purchases; when setup fails, LaunchActivity gets its status
 * message (not premium) at once and the helper is released.
 */
public final class IapSetupListener implements IabHelper.OnIabSetupFinishedListener {

	final LaunchActivity activity;

	public IapSetupListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			LaunchActivity.getIabHelper().queryInventoryAsync(activity.inventoryListener);
		} else {
			LaunchActivity.sendStatusMessage(activity, false);
			LaunchActivity.disposeIabHelper();
		}
	}
}
