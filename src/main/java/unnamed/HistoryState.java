package unnamed;

/**
 * Reports whether undo and redo are currently possible for the history.
 */
public interface HistoryState {
    boolean onShowRequested();

    boolean onHideRequested();
}
