/*
 * Maps TextChangeListener's three callbacks onto renamed methods, so implementers supply only the
 * three abstract ones. Each default passes its arguments on unchanged.
 */
package unnamed;

/**
 * A TextChangeListener under its implementers' names:
 * onPageChanged before, onPageUpdated on and onItemsChanged after each edit.
 */
public interface InkContentListener extends TextChangeListener {
    void onPageChanged(ItemView text, int start, int count, int after);

    /**
     * Takes onTextChanged's before and count in that order, while onPageChanged takes count then
     * after.
     */
    void onPageUpdated(ItemView text, int start, int before, int count);

    void onItemsChanged(EditableSprite text);

    @Override
    default void beforeTextChanged(ItemView text, int start, int count, int after) {
        onPageChanged(text, start, count, after);
    }

    @Override
    default void onTextChanged(ItemView text, int start, int before, int count) {
        onPageUpdated(text, start, before, count);
    }

    @Override
    default void afterTextChanged(EditableSprite text) {
        onItemsChanged(text);
    }
}
