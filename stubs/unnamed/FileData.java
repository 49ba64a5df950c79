// Stand-in for the Evernote SDK's resource data: the hash, and the body from a file. NoteStoreClient
// keeps the body apart from the note, so notes it lists carry only the hash and no body.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

public class FileData implements Serializable {
	private final byte[] bodyHash;
	private final transient File file;

	public FileData(byte[] bodyHash, File file) {
		this.bodyHash = bodyHash;
		this.file = file;
	}

	public byte[] getBodyHash() {
		return bodyHash;
	}

	public byte[] getBody() {
		return null;
	}

	byte[] read() throws IOException {
		return file == null ? null : Files.readAllBytes(file.toPath());
	}
}
