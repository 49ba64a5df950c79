// Stand-in for the old Google API client's sign-in failure.
package unnamed;

import java.io.IOException;

public class GoogleAuthException extends IOException {
	public GoogleAuthException(String message) {
		super(message);
	}
}
