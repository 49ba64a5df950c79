/*
 * Holds a parsed feed's metadata, its links, and the entries list that FeedParser assigns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class DocumentFeed {

	String id;
	String title;
	String updated;
	String etag;
	List links;
	public List entries;
	
	public DocumentFeed() {
		links = new ArrayList();
	}
}
