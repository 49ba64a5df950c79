// Stand-in for the old Google API client's low-level HTTP transport (ApacheHttpTransport is one).
package unnamed;

public abstract class HttpTransport2 {
	public abstract TransportRequest put(String url);

	public abstract TransportRequest post(String url);

	public abstract TransportRequest patch(String url);

	public abstract TransportRequest get(String url);

	public abstract TransportRequest delete(String url);
}
