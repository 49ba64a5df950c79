package unnamed;

/**
 * Asked by the editor to show or hide its input method; true when the request was handled.
 */
public interface HistoryState {
    boolean onShowRequested();

    boolean onHideRequested();
}
