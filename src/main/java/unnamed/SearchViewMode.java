/*
 * Enumerates two search view modes, SEARCH_LIST and SEARCHED_MEMO_VIEW, with no fields or
 * behaviour.
 */
package unnamed;

public enum SearchViewMode {
	SEARCH_LIST, SEARCHED_MEMO_VIEW;
}
