// Stand-in for GoogleTransport of the old Google API client (Google Docs List API). Google sign-in
// always refuses here (ClientLoginAuthenticator) and every request fails (HttpRequest.execute).
package com.google.api.client.googleapis;

import com.google.api.client.http.HttpRequest;

import unnamed.AtomDocumentParser;

public class GoogleTransport {
	public String applicationName;
	public final GoogleHeaders defaultHeaders = new GoogleHeaders();

	public void setVersionHeader(String version) {
		defaultHeaders.a("GData-Version", version);
	}

	public void addParser(AtomDocumentParser parser) {
	}

	public HttpRequest buildGetRequest() {
		return new HttpRequest();
	}

	public HttpRequest buildPostRequest() {
		return new HttpRequest();
	}

	public HttpRequest buildPutRequest() {
		return new HttpRequest();
	}

	public HttpRequest buildDeleteRequest() {
		return new HttpRequest();
	}
}
