/*
 * Wraps the result list that MemoItem.searchResult points to.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchResultHolder {
	public ArrayList results;
}
