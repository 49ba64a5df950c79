/*
 * Exposes an Apache HttpResponse through TransportResponse. Status and entity values are read from
 * the response on every call, but the headers are captured once in the constructor. Missing parts
 * map to defaults: status 0, length -1, and null for text and content.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

final class ApacheResponse extends TransportResponse {
	private final HttpResponse response;
	private final Header[] headers;

	ApacheResponse(HttpResponse response) {
		this.response = response;
		// The header accessors index this array, so valid indexes run from 0 to getHeaderCount() -
		// 1.
		headers = response.getAllHeaders();
	}

	@Override
	public final int getStatusCode() {
		StatusLine statusLine = response.getStatusLine();
		return statusLine == null ? 0 : statusLine.getStatusCode();
	}

	@Override
	public final InputStream getContent() throws IOException {
		HttpEntity entity = response.getEntity();
		// A response with no body yields null rather than an empty stream.
		return entity == null ? null : entity.getContent();
	}

	@Override
	public final String getContentEncoding() {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			Header contentEncoding = entity.getContentEncoding();
			if (contentEncoding != null)
				return contentEncoding.getValue();
		}
		return null;
	}

	@Override
	public final long getContentLength() {
		HttpEntity entity = response.getEntity();
		// -1 means no entity; Apache also reports a negative length when the entity's length is
		// unknown.
		return entity == null ? -1 : entity.getContentLength();
	}

	@Override
	public final String getContentType() {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			Header contentType = entity.getContentType();
			if (contentType != null)
				return contentType.getValue();
		}
		return null;
	}

	@Override
	public final String getReasonPhrase() {
		StatusLine statusLine = response.getStatusLine();
		return statusLine == null ? null : statusLine.getReasonPhrase();
	}

	@Override
	public final String getStatusLine() {
		StatusLine statusLine = response.getStatusLine();
		// Uses the StatusLine's own text form, which joins protocol version, code and reason
		// phrase.
		return statusLine == null ? null : statusLine.toString();
	}

	@Override
	public final int getHeaderCount() {
		return headers.length;
	}

	@Override
	public final String getHeaderName(int index) {
		return headers[index].getName();
	}

	@Override
	public final String getHeaderValue(int index) {
		return headers[index].getValue();
	}
}
