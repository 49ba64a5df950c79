// Stand-in for the Evernote API's resource, a file attached to a note.
package unnamed;

import java.io.Serializable;

/**
 * Unlike the API's Resource, guid has no setter here.
 */
public class Resource implements Serializable {
	String guid;
	private String mime;
	FileData data;
	private ResourceAttributes attributes;

	public String getGuid() {
		return guid;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public FileData getData() {
		return data;
	}

	public void setData(FileData data) {
		this.data = data;
	}

	public ResourceAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(ResourceAttributes attributes) {
		this.attributes = attributes;
	}
}
