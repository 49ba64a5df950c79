// Stand-in for the Evernote SDK's error for a session that cannot be used.
package unnamed;

public class InvalidAuthenticationException extends EDAMSystemException {
	public InvalidAuthenticationException() {
		super(null);
	}
}
