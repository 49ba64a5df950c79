// Stand-in for the Evernote API's error for a guid the service does not hold.
package unnamed;

public class EDAMNotFoundException extends Exception {
	public EDAMNotFoundException(String identifier) {
		super(identifier);
	}
}
