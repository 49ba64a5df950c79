// Stand-in for the Evernote SDK's user store client (it is its own service client): the account is
// the local user's.
package unnamed;

public class UserStoreClient {
	public static class User {
		private final String username;

		User(String username) {
			this.username = username;
		}

		public String getUsername() {
			return username;
		}
	}

	public final UserStoreClient client = this;
	private final EvernoteSession session;

	UserStoreClient(EvernoteSession session) {
		this.session = session;
	}

	public User getUser(String token) throws EDAMUserException, InvalidAuthenticationException,
			EvernoteTimeoutException {
		session.check(token);
		return new User(System.getProperty("user.name"));
	}

	/** The stand-in speaks the one protocol version there is. */
	public boolean checkVersion(String clientName) throws TException {
		return true;
	}
}
