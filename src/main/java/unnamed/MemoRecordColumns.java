/*
 * Holds the memo record provider's content URI, alongside the _ID and _COUNT names inherited from
 * BaseColumns.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MemoRecordColumns implements BaseColumns {
  public static final Uri CONTENT_URI =
          Uri.parse("content://com.cylazo.dionote.dionote_plus/MemoRecord");

}
