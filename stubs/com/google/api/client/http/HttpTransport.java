// Stand-in for HttpTransport of the old Google API client: no request is sent, so it keeps no
// low-level transport.
package com.google.api.client.http;

import unnamed.HttpTransport2;

public class HttpTransport {
	public static void setLowLevelHttpTransport(HttpTransport2 transport) {
	}
}
