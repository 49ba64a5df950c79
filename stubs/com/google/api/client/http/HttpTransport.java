// Stand-in for HttpTransport of the old Google API client: it only keeps the low-level transport.
package com.google.api.client.http;

import unnamed.HttpTransport2;

public class HttpTransport {
	static HttpTransport2 lowLevelHttpTransport;

	public static void setLowLevelHttpTransport(HttpTransport2 transport) {
		lowLevelHttpTransport = transport;
	}
}
