/*
 * Handles the end of a purchase started from the login screen. A failure is logged and the
 * helper's asynchronous operation is ended. Response code 7 also shows a toast. A success for the
 * dionote_premium SKU notifies the app, and other SKUs are ignored.
 */
package unnamed;

import android.util.Log;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.gstore.IabResult;
import com.cylazo.dionote.iap.gstore.Purchase;

public final class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

	final Login activity;

	public PurchaseFinishedListener(Login activity) {
		this.activity = activity;
	}

	@Override
	public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			Log.e("IAP", "Login Error purchasing: " + result);
			// flagEndAsync runs on every failure, before the response code is checked.
			Login.getIabHelper(this.activity).flagEndAsync();
			if (result.getResponse() == 7) {
				Login.getMessageToaster(this.activity).getToastForResource(R.string.already_purchase).show();
			}
		} else if (purchase.getSku().equals("dionote_premium")) {
			DioNotePlusApp.onPremiumPurchased();
		}

	}
}
