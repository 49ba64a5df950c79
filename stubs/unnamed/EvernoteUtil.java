// Stand-in for the Evernote SDK's helpers: the MD5 hash that identifies a resource's data.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a stream with MD5 and renders bytes as lowercase hex.
 */
public class EvernoteUtil {
	public static byte[] hash(InputStream in) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
