// Stand-in for the Dropbox SDK's session base: the app's key pair.
package unnamed;

public class DropboxSessionBase {
	public final AppKeyPair appKeyPair;

	public DropboxSessionBase(AppKeyPair appKeyPair) {
		this.appKeyPair = appKeyPair;
	}
}
