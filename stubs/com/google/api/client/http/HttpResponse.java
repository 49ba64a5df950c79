// Stand-in for HttpResponse of the old Google API client. No request succeeds, so none is made.
package com.google.api.client.http;

import com.google.api.client.googleapis.GoogleHeaders;

import java.io.IOException;
import java.io.InputStream;

public abstract class HttpResponse {
	public int statusCode;
	public final GoogleHeaders headers = new GoogleHeaders();

	public abstract InputStream getContent() throws IOException;

	public abstract Object parseAs(Class<?> dataClass) throws IOException;

	public abstract String parseAsString() throws IOException;

	public abstract void ignore() throws IOException;
}
