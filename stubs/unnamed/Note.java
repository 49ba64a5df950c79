// Stand-in for the Evernote API's note. As in the API, a note without resources has none (null),
// not an empty list.
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the API's Note, this stub has no getter for content and no setter for guid, which only
 * NoteStoreClient fills in.
 */
public class Note implements Serializable {
	String guid;
	private String title;
	String content;
	private String notebookGuid;
	long created;
	long updated;
	List<Resource> resources;
	private NoteAttributes attributes;

	public String getGuid() {
		return guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNotebookGuid() {
		return notebookGuid;
	}

	public void setNotebookGuid(String notebookGuid) {
		this.notebookGuid = notebookGuid;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void addToResources(Resource resource) {
		if (resources == null) {
			resources = new ArrayList<Resource>();
		}
		resources.add(resource);
	}

	public NoteAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(NoteAttributes attributes) {
		this.attributes = attributes;
	}
}
