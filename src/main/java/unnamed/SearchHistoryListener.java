package unnamed;

/**
 * Told which row of a search-history or notebook list was tapped, or had its delete icon tapped.
 */
public interface SearchHistoryListener {
	void onItemSelected(int id);

	void onItemDeleted(int id);
}
