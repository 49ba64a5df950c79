/*
 * Builds one Apache HttpClient with fixed connection settings and hands it to a new ApacheRequest
 * for each HTTP verb. Each verb method only wraps a fresh method object for the given URL; nothing
 * is sent until the returned request is executed, and all requests made by one transport, such as
 * INSTANCE, share its client.
 */
package unnamed;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class ApacheHttpTransport extends HttpTransport2 {

	public static final ApacheHttpTransport INSTANCE = new ApacheHttpTransport();

	private final HttpClient client;

	ApacheHttpTransport() {
		// The connect and read timeouts are both 20 * 1000 = 20000 ms. Stale-connection checking
		// is off, so a pooled connection is not probed before it is reused.
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		client = new DefaultHttpClient(params);
	}

	@Override
	public final TransportRequest put(String url) {
		return new ApacheRequest(client, new HttpPut(url));
	}

	@Override
	public final TransportRequest post(String url) {
		return new ApacheRequest(client, new HttpPost(url));
	}

	@Override
	public final TransportRequest patch(String url) {
		return new ApacheRequest(client, new PatchRequest(url));
	}

	@Override
	public final TransportRequest get(String url) {
		return new ApacheRequest(client, new HttpGet(url));
	}

	@Override
	public final TransportRequest delete(String url) {
		return new ApacheRequest(client, new HttpDelete(url));
	}
}
