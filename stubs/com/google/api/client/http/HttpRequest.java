// Stand-in for HttpRequest of the old Google API client: Google Docs can't be reached here, so
// execute always fails.
package com.google.api.client.http;

import com.google.api.client.googleapis.GoogleHeaders;

import java.io.IOException;

import unnamed.DocsUrl;
import unnamed.HttpContent;

public class HttpRequest {
	public final GoogleHeaders headers = new GoogleHeaders();
	public HttpContent content;
	public DocsUrl url;

	public void setUrl(String url) {
		this.url = new DocsUrl(url);
	}

	public HttpResponse execute() throws IOException {
		throw new IOException("Google Docs is not available");
	}
}
