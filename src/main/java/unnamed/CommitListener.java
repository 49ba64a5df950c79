package unnamed;

/**
 * Told when the editor's content is cleared.
 */
public interface CommitListener {
    void onCommit();
}
