/*
 * Completes an in-app purchase started from the notebook activity. A failed result is logged and
 * the billing helper's async flag is ended; response 7 also shows an already-purchased toast. A
 * successful purchase of the premium SKU turns premium on.
 */
package unnamed;

import android.util.Log;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.iap.gstore.IabHelper;
import com.cylazo.dionote.iap.gstore.IabResult;
import com.cylazo.dionote.iap.gstore.Purchase;

public final class PurchaseFinishedListener2 implements IabHelper.OnIabPurchaseFinishedListener
{
	/* Parent class */
	final NotebookCollection collection;

	public PurchaseFinishedListener2(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
		if(result.isFailure())
		{
			Log.e("IAP", "NotebookCollection Error purchasing: " + result);
			NotebookCollection.getIabHelper(this.collection).flagEndAsync();

			/* 7: item already owned */
			if(result.getResponse() == 7)
			{
				NotebookCollection.getMessageToaster(this.collection).getToastForResource(R.string.already_purchase).show();
			}

			return;
		}

		// Only the premium SKU is acted on; a successful purchase of any other SKU changes nothing
		// here.
		if(purchase.getSku().equals("dionote_premium"))
		{
			DioNotePlusApp.enablePremium();
		}
	}
}
