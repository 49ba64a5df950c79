// Stand-in for the Evernote API's error for a failure of the service itself.
package unnamed;

public class EDAMSystemException extends Exception {
	public EDAMSystemException(Throwable cause) {
		super(cause);
	}
}
