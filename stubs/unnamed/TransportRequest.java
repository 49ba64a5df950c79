// Stand-in for the old Google API client's low-level HTTP request (ApacheRequest is one).
package unnamed;

import java.io.IOException;

public abstract class TransportRequest {
	public abstract void addHeader(String name, String value);

	public abstract TransportResponse execute() throws IOException;

	public abstract void setContent(HttpContent content);
}
