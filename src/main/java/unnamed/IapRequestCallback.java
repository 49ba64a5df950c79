/*
 * Receives in-app purchase request results for the memo activity. Errors are ignored. A non-null
 * response with a body is parsed from JSON into a Response by the shared converter.
 */
package unnamed;

import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.iap.tstore.helper.ConverterFactory;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public final class IapRequestCallback implements IapPlugin.RequestCallback {

	final MemoEditActivity activity;

	public IapRequestCallback(MemoEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(String reqId, String errorCode, String message) {}

	@Override
	public final void onResponse(IapResponse response) {
		if (response != null) {
			// A zero or negative content length skips parsing, so an empty body never reaches the
			// converter.
			if (response.getContentLength() > 0L) {
				Response parsed = ConverterFactory.getConverter().fromJson(response.getContentToString());
				if ((parsed != null)) {

					if (!parsed.result.code.equals("0000")) {
					}
				}
			}
		}
	}
}
