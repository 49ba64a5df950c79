package unnamed;

/**
 * An action of the memo editor; MemoEditActionListener flags that the editor must refresh.
 */
public interface MemoEditActionInterface {
    void onAction();
}
