/*
 * Column indexes come from SearchColumn ordinals 0 through 3, and columnNames is a four-slot array
 * that SearchHistoryDb fills on first use.
 */
package unnamed;

public abstract interface SearchColumns
{
  public static final int idColumn = SearchColumn._ID.ordinal();
  public static final int typeColumn = SearchColumn.ID_SEARCH_TYPE.ordinal();
  public static final int dataColumn = SearchColumn.ID_SEARCH_DATA.ordinal();
  public static final int timeColumn = SearchColumn.ID_SEARCH_TIME.ordinal();
  public static String[] columnNames = new String[4];

}
