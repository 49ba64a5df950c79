/*
 * Receives responses from the in-app purchase plugin for the notebook activity. A response is
 * parsed from its JSON text only when it is present and has content. onError has an empty body, so
 * errors are dropped.
 */
package unnamed;

import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.iap.tstore.helper.ConverterFactory;
import com.cylazo.dionote.iap.tstore.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

/**
 * <p>
 *  Occurs after a response is received from the TStore IAP plugin. 
 * </p>
 */
public final class IapResponseCallback implements IapPlugin.RequestCallback 
{
	/* Parent class */
	final NotebookCollection collection;

	public IapResponseCallback(final NotebookCollection _collection)
	{
		this.collection = _collection;
	}
	
	@Override
	public void onResponse(IapResponse response) 
	{
		// A null response, or one whose content length is zero or less, returns before any
		// parsing.
		if(response == null || response.getContentLength() <= 0) return;

		Response jsonResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());

		if(jsonResponse == null || jsonResponse.result.code.equals("0000")) return;
	}

	@Override
	public void onError(String arg0, String arg1, String arg2) 
	{
	}
}
