// Stand-in for the ClientLogin authenticator of the old Google API client: the sign-in always refuses.
package unnamed;

import com.google.api.client.googleapis.GoogleTransport;

import java.io.IOException;

public class ClientLoginAuthenticator {
	public String applicationName;
	public String service;
	public String username;
	public String password;

	public interface Response {
		void authorize(GoogleTransport transport);
	}

	public Response authenticate() throws IOException {
		throw new GoogleAuthException("Google sign-in is not available");
	}
}
