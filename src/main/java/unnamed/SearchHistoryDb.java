/*
 * Single shared handle to the search-history store. getInstance builds it on the first call,
 * opening or creating a private database file and filling the column projection. Records are
 * deleted through the content resolver by id, not through the opened database.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class SearchHistoryDb
{
  private static SearchHistoryDb instance;
  private SQLiteDatabase database;
  private Context context;
  public String[] projection;
  public ContentResolver contentResolver;

  private SearchHistoryDb(Context context)
  {
    this.contentResolver = context.getContentResolver();
    int mode = Context.MODE_PRIVATE;
    this.database = context.openOrCreateDatabase("dionote_plus_search_histroy_record.db", mode, null);
    this.projection = initColumns();
    this.context = context;
  }

  private static String[] initColumns()
  {
    // Names are filled once, in SearchColumn order: slot 0 gets "_id" and slot 3 gets
    // "KEY_SEARCH_TIME". The array has four slots, so a fifth constant would overflow it.
    if (SearchColumns.columnNames[0] == null)
    {
      int i = 0;
      SearchColumn[] values = SearchColumn.values();
      int j = values.length;
      int k = 0;
      while (k < j)
      {
        SearchColumn column = values[k];
        String[] names = SearchColumns.columnNames;
        int m = i + 1;
        String str = column.getValue();
        names[i] = str;
        k++;
        i = m;
      }
    }
    return SearchColumns.columnNames;
  }

  public final int deleteRecord(int id)
  {
    Uri uri = ContentUris.withAppendedId(SearchHistoryUri.CONTENT_URI, id);
    // Returns the number of rows the resolver reports as deleted.
    int i = this.contentResolver.delete(uri, null, null);
    return i;
  }

  public static synchronized SearchHistoryDb getInstance(Context context)
  {
    // Only the first caller's context is kept; contexts from later calls are ignored.
    if (instance == null)
      instance = new SearchHistoryDb(context);
    return instance;
  }
}
