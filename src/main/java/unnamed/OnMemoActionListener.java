package unnamed;

/**
 * Receives an action on a memo item.
 */
public interface OnMemoActionListener {
    
    /**
     * Passes the item with its index, so the receiver need not look it up.
     */
    public void onMemoAction(int index, MemoItem item, boolean checked);
}
