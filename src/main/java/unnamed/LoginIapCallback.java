/*
 * In-app payment callback for the Login activity that parses a non-empty response body into a
 * response object and compares its result code with "0000". Errors arrive through an empty
 * handler.
 */
package unnamed;

import com.cylazo.dionote.activity.Login;
import com.cylazo.dionote.iap.tstore.helper.ConverterFactory;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public final class LoginIapCallback implements IapPlugin.RequestCallback {
    final Login login;

    public LoginIapCallback(final Login login) {
        this.login = login;
    }

    @Override
    public final void onError(final String errorId, final String errorCode, final String errorMessage) {
    }

    @Override
    public final void onResponse(final IapResponse response) {
        // A null response or a content length of zero skips parsing entirely.
        if (response != null && response.getContentLength() > 0L) {
            final Response pdu = ConverterFactory.getConverter().fromJson(response.getContentToString());
            if (pdu != null && !pdu.result.code.equals("0000")) {
            }
        }
    }
}
