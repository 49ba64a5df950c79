/*
 * Marks whether FeedParser is inside the feed or an entry.
 */
package unnamed;

public enum FeedType {

	FEED,
    ENTRY;
}
