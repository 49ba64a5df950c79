// Stand-in for the Dropbox SDK's API client. It works on a folder of this machine: "dropbox" under
// the folder that the system property dionote.cloud.dir names (default
// <external storage>/cylazo/dionote_cloud) is the root of the remote paths.
package unnamed;

import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Objects;

public class DropboxApi {
	public static class Account {
		public String displayName;
		public long uid;
	}

	private final DropboxSession session;
	private final File root = new File(cloudDir(), "dropbox");

	public DropboxApi(DropboxSession session) {
		this.session = session;
	}

	static File cloudDir() {
		return new File(System.getProperty("dionote.cloud.dir",
				Environment.getExternalStorageDirectory() + "/cylazo/dionote_cloud"));
	}

	public DropboxSession getSession() {
		return session;
	}

	private File file(String path, boolean mustExist) throws DropboxException {
		if (!session.isLinked()) {
			throw new DropboxException("Not signed in");
		}
		File f = new File(root, path);
		if (mustExist && !f.exists()) {
			throw new DropboxException("Not found: " + path);
		}
		return f;
	}

	private DropboxEntry entry(File f, boolean withContents) {
		DropboxEntry e = new DropboxEntry();
		e.path = f.getPath().substring(root.getPath().length());
		e.isDir = f.isDirectory();
		e.size = f.length();
		// Unlike the Dropbox service, which assigns revisions, this rev is a hex hash of path,
		// modification time and size.
		e.rev = Integer.toHexString(Objects.hash(e.path, f.lastModified(), e.size));
		File[] children = f.listFiles();
		if (withContents && children != null) {
			e.contents = new ArrayList<DropboxEntry>();
			for (File child : children) {
				e.contents.add(entry(child, false));
			}
		}
		return e;
	}

	public Account getAccountInfo() throws DropboxException {
		file("/", false);
		Account account = new Account();
		// The account comes from this machine, the JVM user name and the process uid, not from
		// Dropbox.
		account.displayName = System.getProperty("user.name");
		account.uid = Process.myUid();
		return account;
	}

	public DropboxEntry getMetadata(String path) throws DropboxException {
		return entry(file(path, true), true);
	}

	public DropboxEntry createFolder(String path) throws DropboxException {
		File f = file(path, false);
		if (!f.mkdirs()) {
			throw new DropboxException("Cannot create " + path);
		}
		return entry(f, true);
	}

	/**
	 * The length argument is ignored here; the stream is copied to its end.
	 */
	public DropboxEntry putFile(String path, InputStream in, long length) throws DropboxException {
		File f = file(path, false);
		try {
			f.getParentFile().mkdirs();
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return entry(f, false);
	}

	public DropboxFileDownload getFile(String path, OutputStream out) throws DropboxException {
		try {
			Files.copy(file(path, true).toPath(), out);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return new DropboxFileDownload();
	}

	public void delete(String path) throws DropboxException {
		delete(file(path, true));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}
}
