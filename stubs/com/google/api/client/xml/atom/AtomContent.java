// Stand-in for AtomContent of the old Google API client: an Atom entry as a request body. Google
// Docs can't be reached here, so it is never sent and has no serializer.
package com.google.api.client.xml.atom;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import unnamed.HttpContent;

public class AtomContent implements HttpContent {
	public Object entry;
	public Map<String, String> namespaceDictionary;

	public long getLength() {
		return -1;
	}

	public String getEncoding() {
		return null;
	}

	public String getType() {
		return "application/atom+xml";
	}

	public void writeTo(OutputStream out) throws IOException {
		throw new IOException("Google Docs is not available");
	}
}
