// Stand-in for the Evernote API's resource attributes.
package unnamed;

import java.io.Serializable;

/**
 * Holds a resource's file name and timestamp.
 */
public class ResourceAttributes implements Serializable {
	private String fileName;
	private long timestamp;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
