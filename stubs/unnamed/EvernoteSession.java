// Stand-in for the Evernote SDK's session. No Evernote server is reachable here: the account is the
// folder "evernote" beside the Dropbox one (see DropboxApi.cloudDir), kept by NoteStoreClient.
// authenticate() shows EvernoteAuthActivity, which signs in; the token stays in the app's preferences
// until logOut() drops it.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.UUID;

public class EvernoteSession {
	private final SharedPreferences prefs;

	EvernoteSession(Context context) {
		prefs = context.getSharedPreferences("evernote_session", Context.MODE_PRIVATE);
	}

	public static EvernoteSession getInstance(Context context, String consumerKey, String consumerSecret,
			EvernoteService service) {
		return new EvernoteSession(context);
	}

	static File root() {
		return new File(DropboxApi.cloudDir(), "evernote");
	}

	public void authenticate(Context context) {
		context.startActivity(new Intent(context, EvernoteAuthActivity.class));
	}

	void completeAuthentication() {
		prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
	}

	public String getAuthToken() {
		return prefs.getString("token", null);
	}

	public boolean isLoggedIn() {
		return getAuthToken() != null;
	}

	public AuthenticationResult getAuthenticationResult() {
		return isLoggedIn() ? new AuthenticationResult() : null;
	}

	public void logOut(Context context) throws InvalidAuthenticationException {
		prefs.edit().remove("token").commit();
	}

	public EvernoteSession getClientFactory() {
		return this;
	}

	public NoteStoreClient createNoteStoreClient() throws TTransportException {
		return new NoteStoreClient(this);
	}

	public UserStoreClient createUserStoreClient() throws TTransportException {
		return new UserStoreClient(this);
	}

	void check(String token) throws EDAMUserException {
		if (token == null || !token.equals(getAuthToken())) {
			throw new EDAMUserException(EDAMErrorCode.AUTH_EXPIRED, "authenticationToken");
		}
	}
}
