/*
 * Adapts the three callbacks of HaasListener to renamed abstract methods: each default override
 * forwards its arguments unchanged and in the same order, so an implementer writes only
 * onItemInserted, onItemRemoved and onContentChanged.
 */
package unnamed;

/**
 * A TextChangeListener under its implementers' names:
 * onItemInserted before, onItemRemoved on and onContentChanged after each edit.
 */
public interface EditorChangeListener extends HaasListener {
    void onItemInserted(ItemView text, int start, int count, int after);

    void onItemRemoved(ItemView text, int start, int before, int count);

    void onContentChanged(EditableSprite text);

    @Override
    default void beforeTextChanged(ItemView text, int start, int count, int after) {
        onItemInserted(text, start, count, after);
    }

    /**
     * Overriding this default instead bypasses onItemRemoved.
     */
    @Override
    default void onTextChanged(ItemView text, int start, int before, int count) {
        onItemRemoved(text, start, before, count);
    }

    @Override
    default void afterTextChanged(EditableSprite text) {
        onContentChanged(text);
    }
}
