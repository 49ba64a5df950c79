package unnamed;

/**
 * Asked first when the editor gets the back key; true when it was handled.
 */
public interface BackHandler {
    boolean onBackPressed();
}
