// Stand-in for the Dropbox SDK's access token pair.
package unnamed;

public class AccessTokenPair extends TokenPair {
	public AccessTokenPair(String key, String secret) {
		super(key, secret);
	}
}
