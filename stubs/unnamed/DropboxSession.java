// Stand-in for the Dropbox SDK's Android session. Sign-in completes once AuthActivity has run for
// this app key; the token it then gets is kept in "dropbox.token" beside the folder of DropboxApi
// until unlink() drops it.
package unnamed;

import com.dropbox.client2.android.AuthActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class DropboxSession extends DropboxSessionBase {
	public AccessTokenPair accessToken;

	public DropboxSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair);
	}

	public DropboxSession(AppKeyPair appKeyPair, AccessType type, TokenPair token) {
		super(appKeyPair);
		accessToken = new AccessTokenPair(token.key, token.secret);
	}

	private static File tokenFile() {
		return new File(DropboxApi.cloudDir(), "dropbox.token");
	}

	private boolean isSignedIn() {
		return appKeyPair.key.equals(AuthActivity.result);
	}

	public boolean isSdkAvailable() {
		return isSignedIn() || isLinked();
	}

	public void finishAuthentication() {
		if (isSignedIn()) {
			AuthActivity.result = null;
			accessToken = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
			try {
				tokenFile().getParentFile().mkdirs();
				Files.write(tokenFile().toPath(), (accessToken.key + " " + accessToken.secret).getBytes());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		} else if (!isLinked()) {
			throw new IllegalStateException("Sign-in did not complete");
		}
	}

	public boolean isLinked() {
		try {
			return accessToken != null
					&& new String(Files.readAllBytes(tokenFile().toPath())).equals(accessToken.key + " " + accessToken.secret);
		} catch (IOException e) {
			return false;
		}
	}

	public void unlink() {
		tokenFile().delete();
		accessToken = null;
	}
}
