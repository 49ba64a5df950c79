// Stand-in for the Dropbox SDK's metadata entry, built by DropboxApi from a file of its folder.
package unnamed;

import java.util.List;

public class DropboxEntry {
	public String path;
	public String rev;
	public long size;
	public boolean isDir;
	public boolean isDeleted;
	/** The children of a folder; null for a file. */
	public List<DropboxEntry> contents;

	public String getFileName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
