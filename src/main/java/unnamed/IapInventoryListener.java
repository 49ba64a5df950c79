/*
 * The last step of the billing check that IapSetupListener starts. It reads the queried purchases,
 * records premium in the app, reports the result to LaunchActivity and then releases the billing
 * helper.
 */
package unnamed;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.activity.LaunchActivity;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.gstore.IabResult;
import com.cylazo.dionote.iap.gstore.Inventory;

/**
 * Turns premium on when the purchases hold dionote_premium, then tells LaunchActivity and releases
 * the helper.
 */
public final class IapInventoryListener implements IabHelper.QueryInventoryFinishedListener {

	final LaunchActivity activity;

	public IapInventoryListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		// A failed query counts as not premium, and the short-circuit means inventory is not read
		// when the query failed.
		boolean premium = result.isSuccess() && inventory.hasPurchase("dionote_premium");
		if (premium) {
			DioNotePlusApp.enablePremium();
		}
		LaunchActivity.sendStatusMessage(activity, premium);
		// Runs on both outcomes, after the status message.
		LaunchActivity.disposeIabHelper();
	}
}
