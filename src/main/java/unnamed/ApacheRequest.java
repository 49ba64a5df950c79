/*
 * Adapts one Apache request to TransportRequest: headers and a body are attached to the wrapped
 * request, and execute sends it through the shared client and wraps the reply.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

final class ApacheRequest extends TransportRequest {
	private final HttpClient client;
	private final HttpRequestBase request;

	ApacheRequest(HttpClient client, HttpRequestBase request) {
		this.client = client;
		this.request = request;
	}

	@Override
	public final void addHeader(String name, String value) {
		request.addHeader(name, value);
	}

	@Override
	public final TransportResponse execute() throws IOException {
		return new ApacheResponse(client.execute(request));
	}

	@Override
	public final void setContent(HttpContent c) {
		// The body streams from the content object. The cast below needs an entity-enclosing
		// request such as PUT, POST or PATCH; a GET or DELETE request would throw
		// ClassCastException.
		StreamingEntity entity = new StreamingEntity(c.getLength(), c);
		entity.setContentEncoding(c.getEncoding());
		entity.setContentType(c.getType());
		((HttpEntityEnclosingRequest) request).setEntity(entity);
	}
}
