// Stand-in for the old Google API client's low-level HTTP response (ApacheResponse is one).
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class TransportResponse {
	public abstract int getStatusCode();

	public abstract InputStream getContent() throws IOException;

	public abstract String getContentEncoding();

	public abstract long getContentLength();

	public abstract String getContentType();

	public abstract String getReasonPhrase();

	public abstract String getStatusLine();

	public abstract int getHeaderCount();

	public abstract String getHeaderName(int index);

	public abstract String getHeaderValue(int index);
}
