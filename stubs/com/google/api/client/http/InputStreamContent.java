// Stand-in for InputStreamContent of the old Google API client: a request body read from a stream.
package com.google.api.client.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.HttpContent;

public class InputStreamContent implements HttpContent {
	public String type;
	public InputStream inputStream;

	public void setFileInput(File file) throws FileNotFoundException {
		inputStream = new FileInputStream(file);
	}

	public long getLength() {
		return -1;
	}

	public String getEncoding() {
		return null;
	}

	public String getType() {
		return type;
	}

	public void writeTo(OutputStream out) throws IOException {
		try {
			inputStream.transferTo(out);
		} finally {
			inputStream.close();
		}
	}
}
