// Stand-in for HttpContent of the old Google API client: a request body.
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpContent {
	long getLength();

	String getEncoding();

	String getType();

	void writeTo(OutputStream out) throws IOException;
}
