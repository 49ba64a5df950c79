/*
 * Search request: id -1 until stored, type 0, null keyword, empty match list.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchQuery {

	public int id;
	public int type;
	public String keyword;
	public ArrayList matches;
	
	public SearchQuery() {
		id = -1;
		type = 0;
		keyword = null;
		matches = new ArrayList();
	}
}
