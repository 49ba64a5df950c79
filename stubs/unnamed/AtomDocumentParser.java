// Stand-in for the old Google API client's Atom feed parser (the app parses feeds with FeedParser).
package unnamed;

import java.util.Map;

public class AtomDocumentParser {
	public Map<String, String> namespaceDictionary;
}
