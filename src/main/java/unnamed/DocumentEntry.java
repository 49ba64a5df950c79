/*
 * Holds one feed entry as FeedParser fills it in, and can delete that entry on the server through
 * its edit link.
 */
package unnamed;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DocumentEntry {

	String id;
	public String title;
	public String resourceId;
	String contentType;
	public String contentSrc;
	public String updated;
	String etag;
	
	/**
	 * Starts empty and FeedParser fills it with Link objects; delete scans it and uses the first
	 * link whose rel is exactly edit.
	 */
	List links = new ArrayList();
	
	public final void delete(GoogleTransport transport) throws IOException {
		HttpRequest request = transport.buildDeleteRequest();
		// The entry's "edit" link is the target; without one the URL stays null
		String url = null;
		if (this.links != null) {
			Iterator it = links.iterator();
			while (it.hasNext()) {
				Link link = (Link)it.next();
				if ("edit".equals(link.rel)) {
					url = link.href;
					break;
				}
			}
		}
		request.setUrl(url);
		request.headers.d = etag;
		// The reply body is not needed, so it is discarded with ignore.
		request.execute().ignore();
	}

	public DocumentEntry() {
		
	}
}
