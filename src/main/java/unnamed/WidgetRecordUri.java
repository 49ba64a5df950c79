/*
 * Holds the content URI of the widget-record table, together with the standard BaseColumns column
 * names.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WidgetRecordUri implements BaseColumns {
	public static final Uri widgetRecordUri = Uri.parse("content://com.cylazo.dionote.dionote_plus/WidgetRecord");
}
