package unnamed;

/**
 * Asked on a touch in the editor to close open popups; true when one was closed.
 */
public interface DismissListener {
    boolean onDismissRequested();
}
