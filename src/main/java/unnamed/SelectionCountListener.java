/*
 * Receives the size of the selection after every checkbox change in NotebookCheckListener.
 */
package unnamed;

public interface SelectionCountListener {
    void onSelectionCountChanged(int count);
}
