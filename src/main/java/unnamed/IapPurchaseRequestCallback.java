package unnamed;

import com.cylazo.dionote.activity.LaunchActivity;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

/**
 * IapPlugin request callback of LaunchActivity. Like the other screens' callbacks it acts on no
 * reply and no error.
 */
public final class IapPurchaseRequestCallback implements IapPlugin.RequestCallback {
	final LaunchActivity activity;

	public IapPurchaseRequestCallback(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(String reqId, String errorCode, String message) {
	}

	@Override
	public final void onResponse(IapResponse response) {
	}
}
