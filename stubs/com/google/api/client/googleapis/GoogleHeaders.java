// Stand-in for the HTTP headers of the old Google API client; the one-letter names are the ones
// the callers use (a = set a header, d = the If-Match etag, f = the other headers).
package com.google.api.client.googleapis;

import java.util.HashMap;
import java.util.Map;

public class GoogleHeaders {
	public String authorization;
	public String d;
	public final Map<String, Object> f = new HashMap<String, Object>();

	public void a(String name, String value) {
		f.put(name, value);
	}

	public static void setSlug(GoogleHeaders headers, String slug) {
		headers.a("Slug", slug);
	}
}
