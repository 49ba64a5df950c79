// Stand-in for IapResponse of the T store (SK planet) in-app purchase plugin: the JSON text of a reply.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private final String content;

	public IapResponse(String content) {
		this.content = content;
	}

	public long getContentLength() {
		return content.getBytes(StandardCharsets.UTF_8).length;
	}

	public String getContentToString() {
		return content;
	}
}
