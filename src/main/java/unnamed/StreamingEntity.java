/*
 * Writes a request body straight from HttpContent into the output stream and declares a fixed
 * length. The entity is not repeatable and getContent is unsupported, so writeTo is the only way
 * to produce the body.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

final class StreamingEntity extends AbstractHttpEntity {
	private final long length;
	private final HttpContent content;

	StreamingEntity(long length, HttpContent content) {
		this.length = length;
		this.content = content;
	}

	@Override
	public final InputStream getContent() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final long getContentLength() {
		return length;
	}

	@Override
	public final boolean isRepeatable() {
		return false;
	}

	public final boolean isStreaming() {
		return true;
	}

	@Override
	public final void writeTo(OutputStream out) throws IOException {
		content.writeTo(out);
	}
}
