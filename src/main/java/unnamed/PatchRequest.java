/*
 * Lets Apache HttpClient send an HTTP PATCH with a body; URI.create throws on a malformed URL.
 */
package unnamed;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

final class PatchRequest extends HttpEntityEnclosingRequestBase {
	public PatchRequest(String url) {
		setURI(URI.create(url));
	}

	@Override
	public final String getMethod() {
		return "PATCH";
	}
}
