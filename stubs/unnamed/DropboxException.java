// Stand-in for the Dropbox SDK's error: a path that is missing or a session that is not signed in.
package unnamed;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
