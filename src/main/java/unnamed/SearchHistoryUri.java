/*
 * Holds the content URI of the search-history record table, together with the standard BaseColumns
 * column names.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SearchHistoryUri implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.cylazo.dionote.dionote_plus.history/SearchHistoryRecord");
}
