// Stand-in for the Dropbox SDK's app key pair.
package unnamed;

public class AppKeyPair extends TokenPair {
	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
