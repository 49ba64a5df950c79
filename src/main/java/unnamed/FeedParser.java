/*
 * Downloads a feed as text and turns it into a DocumentFeed with one DocumentEntry per entry
 * element, walking the string with an XmlPull parser. A stack of FeedType values records whether
 * the parser is inside the feed or an entry, so shared tags such as id, title, updated, link and
 * gd:etag reach the right object. Entries are collected in document order and attached to the feed
 * at the end. Parse errors are printed and yield null, as does a document with no feed element,
 * while IOException from the request propagates.
 */
package unnamed;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedParser {

	static DocumentFeed parseFeed(
			GoogleTransport gt, DocsUrl url) throws IOException {
		
		HttpRequest request = gt.buildGetRequest();
		request.url = url;
		HttpResponse response = request.execute();
		// The whole reply body is read into one string before parsing begins.
		String rawFeed = response.parseAsString();

		try {
			// The top of the stack, read with lastElement, is the innermost open feed or entry: a
			// feed tag pushes FEED, an entry tag pushes ENTRY, and each matching end tag pops.
			Stack tree = new Stack<FeedType>();
			List documents = new ArrayList();
			XmlPullParserFactory pullparserfactory;
			XmlPullParser xmlpullparser;
			StringBuffer stringBuffer = new StringBuffer();
			
			int event;
			// feed and entry hold the objects being filled. entry is replaced at each entry start
			// tag, so each entry object is added to documents once, at its own end tag.
			DocumentFeed feed = null;
			DocumentEntry entry = null;
			
			pullparserfactory = XmlPullParserFactory.newInstance();
			xmlpullparser  = pullparserfactory.newPullParser();
			xmlpullparser.setInput(new StringReader(rawFeed));
			
			event = xmlpullparser.getEventType() ;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break ;
						
					case XmlPullParser.END_DOCUMENT:
						break ;
						
					case XmlPullParser.START_TAG:
						String tag = xmlpullparser.getName();
						// Tags are compared ignoring case, and a gd:etag attribute on the feed
						// becomes its etag.
						if(tag.equalsIgnoreCase("feed")) {
							tree.push(FeedType.FEED);
							feed = new DocumentFeed();
							for (int i = 0; i < xmlpullparser.getAttributeCount(); i++) {
								String attrName = xmlpullparser.getAttributeName(i);
								if (attrName != null && attrName.equalsIgnoreCase("gd:etag")){
											feed.etag = xmlpullparser.getAttributeValue(i);
								}
							}
						} else if (tag.equalsIgnoreCase("entry")) {
							tree.push(FeedType.ENTRY) ;
							entry = new DocumentEntry();
							for (int i = 0; i < xmlpullparser.getAttributeCount(); i++) {
								String attrName = xmlpullparser.getAttributeName(i);
								if (attrName != null && attrName.equalsIgnoreCase("gd:etag")){
									entry.etag = xmlpullparser.getAttributeValue(i);
								}
							}
						} else if (tag.equalsIgnoreCase("id")) {
							// nextText reads the element's text and leaves the parser on that
							// element's end tag, so the loop's next() then steps past it.
							FeedType prev = (FeedType) tree.lastElement();
							switch (prev){
								case FEED:
									if (feed != null) feed.id = xmlpullparser.nextText();
									break ;
								
								case ENTRY:
									if (entry != null) entry.id = xmlpullparser.nextText();
									break;
							}
						} else if (tag.equalsIgnoreCase("title")) {
							FeedType prev = (FeedType) tree.lastElement();
							switch (prev) {
								case FEED:
									if(feed != null) feed.title = xmlpullparser.nextText();
									break ;
									
								case ENTRY:
									if(entry != null) entry.title = xmlpullparser.nextText();
									break ;
							}
						} else if (tag.equalsIgnoreCase("gd:resourceid")) {
							// The tag is matched with its gd: prefix, and a resource id directly
							// under the feed is ignored.
							FeedType prev = (FeedType) tree.lastElement();
							switch (prev) {
								case FEED:
									break ;
								
								case ENTRY:
									if(entry != null) entry.resourceId = xmlpullparser.nextText();
									break ;
								
							}
						} else if (tag.equalsIgnoreCase("content")) {
							FeedType prev = (FeedType) tree.lastElement() ;
							switch(prev) {
								case FEED:
									break ;
									
								case ENTRY:
									// The content element's text is not read; only its type and
									// src attributes are stored, as contentType and contentSrc.
									for (int i = 0; i < xmlpullparser.getAttributeCount(); i++) {
										String attrName = xmlpullparser.getAttributeName(i);
										if (attrName != null && attrName.equalsIgnoreCase("type") && entry !=null) {
											entry.contentType = xmlpullparser.getAttributeValue(i);
										}else if (attrName != null && attrName.equalsIgnoreCase("src") && entry != null) {
											entry.contentSrc = xmlpullparser.getAttributeValue(i);
										}
										
									}
									break;
									
							}
						} else if (tag.equalsIgnoreCase("updated")) {
							FeedType lastElement = (FeedType) tree.lastElement();
				            switch(lastElement)
				            {
				            case FEED:
				            	if(feed != null) feed.updated = xmlpullparser.nextText();
					            break;
					            
				            case ENTRY:
				            	if(entry != null) entry.updated = xmlpullparser.nextText();
					            break;
					            
				            }
						} else if (tag.equalsIgnoreCase("link")) {
				            // Only rel, type and href are read. The link goes to the feed when the
				            // feed is the innermost open element, and otherwise to the current
				            // entry.
				            Link link = new Link();
				            for(int i = 0; i < xmlpullparser.getAttributeCount(); i++)
				            {
				                String attrName = xmlpullparser.getAttributeName(i);
				                if(attrName != null && attrName.equalsIgnoreCase("rel"))
				                    link.rel = xmlpullparser.getAttributeValue(i);
				                else
				                    if(attrName != null && attrName.equalsIgnoreCase("type"))
				                        link.type = xmlpullparser.getAttributeValue(i);
				                    else
				                        if(attrName != null && attrName.equalsIgnoreCase("href"))
				                            link.href = xmlpullparser.getAttributeValue(i);
				            }

				            FeedType lastElement = (FeedType)tree.lastElement();
				            if(lastElement == FeedType.FEED)
				            {
				                if(feed != null)
				                    feed.links.add(link);
				            } else
				            {
				                if(entry != null)
				                    entry.links.add(link);
				            }
						} else if (tag.equalsIgnoreCase("gd:etag")) {
							// Handles gd:etag written as a child element rather than an attribute,
							// and its text overwrites any value read from the attribute.
							FeedType type = (FeedType) tree.lastElement();
							switch(type) {
								case FEED:
									if (feed != null) feed.etag = xmlpullparser.nextText();
									break;
									
								case ENTRY:
									if (entry != null) entry.etag = xmlpullparser.nextText();
									break;
							}
						}
						break ;
						
					case XmlPullParser.END_TAG:
						// The start-tag branches already move past the matching end tag with
						// nextText, so an id, title or gd:resourceid end tag lands here only when
						// its start tag did not call nextText.
						tag = xmlpullparser.getName();
						if (tag.equalsIgnoreCase("feed")) {
							tree.pop();
						} else if (tag.equalsIgnoreCase("entry")) {
							tree.pop();
							// An entry joins the result list only at its end tag, so an entry
							// still open when the document ends is not added.
							documents.add(entry);
						} else if (tag.equalsIgnoreCase("id")) {
							if (tree.lastElement() == FeedType.FEED) {
								if (feed != null) feed.id = stringBuffer.toString();
								stringBuffer = new StringBuffer();
							}else if (tree.lastElement() == FeedType.ENTRY) {
								if (entry != null) entry.id = stringBuffer.toString();
								stringBuffer = new StringBuffer();
							}
						} else if (tag.equalsIgnoreCase("title")) {
							if(tree.lastElement() == FeedType.FEED) {
								if (feed != null)
									feed.title = stringBuffer.toString() ;
								stringBuffer = new StringBuffer();
							} else if (tree.lastElement() == FeedType.ENTRY) {
								if(entry != null) entry.title = stringBuffer.toString();
								stringBuffer = new StringBuffer();
							}
						} else if (tag.equalsIgnoreCase("gd:resourceid")) {
							if (tree.lastElement() == FeedType.ENTRY) {
								if (entry != null) entry.resourceId = stringBuffer.toString() ;
								stringBuffer = new StringBuffer();
							}
						}
						break ;
					case XmlPullParser.TEXT:
						break ;
						
				}
				event = xmlpullparser.next() ;
			}
			
			DocumentFeed feed_real= null ;
			// With no feed element, the collected entries are dropped and null is returned.
			if (feed != null) {
				feed.entries = documents ;
				feed_real = feed;
			}else {
				// No feed element was found
				feed_real = null;
			}
			
			return feed_real ;
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
            e.printStackTrace();
        }
		
		
		return null;
	}
}
