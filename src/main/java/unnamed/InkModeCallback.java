package unnamed;

/**
 * Told when the panel's search button is pressed.
 */
public interface InkModeCallback {
    void onSearch();
}
