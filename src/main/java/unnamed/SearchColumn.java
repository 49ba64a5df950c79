/*
 * Maps each search-history column to its stored name; declaration order sets the index
 * SearchColumns uses.
 */
package unnamed;

public enum SearchColumn
{
  _ID("_id"),
  ID_SEARCH_TYPE("KEY_SEARCH_TYPE"),
  ID_SEARCH_DATA("KEY_SEARCH_DATA"),
  ID_SEARCH_TIME("KEY_SEARCH_TIME");

  private String value;

  private SearchColumn(String value)
  {
    this.value = value;
  }

  public final String getValue()
  {
    return this.value;
  }
}
