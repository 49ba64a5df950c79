/*
 * Fetches a documents-list feed limited to the document or file category. It sets that category on
 * the given URL in place and then delegates to FeedParser.parseFeed.
 */
package unnamed;

import com.google.api.client.googleapis.GoogleTransport;

import java.io.IOException;

public final class DocsFeedParser extends FeedParser{

	public static DocumentFeed fetchDocuments(GoogleTransport gd,
			DocsUrl url) throws IOException {
	    url.setCategory("document");
	    return FeedParser.parseFeed(gd, url);
	}
	
	public static DocumentFeed fetchFiles(GoogleTransport gd, DocsUrl url) 
			throws IOException {
		url.setCategory("file");
		return FeedParser.parseFeed(gd, url);
	}
	
	
}
