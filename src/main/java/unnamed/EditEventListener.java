/*
 * Adapts the three text-change callbacks to renamed abstract methods: each default override
 * forwards its arguments unchanged and in the same order, so an implementer writes only
 * onItemChanging, onItemChanged and onContentChanged.
 */
package unnamed;

/**
 * A TextChangeListener under its implementers' names:
 * onItemChanging before, onItemChanged on and onContentChanged after each edit.
 */
public interface EditEventListener extends TextChangeListener {
    void onItemChanging(ItemView text, int start, int count, int after);

    void onItemChanged(ItemView text, int start, int before, int count);

    void onContentChanged(EditableSprite text);

    /**
     * Overriding this default instead bypasses onItemChanging.
     */
    @Override
    default void beforeTextChanged(ItemView text, int start, int count, int after) {
        onItemChanging(text, start, count, after);
    }

    @Override
    default void onTextChanged(ItemView text, int start, int before, int count) {
        onItemChanged(text, start, before, count);
    }

    @Override
    default void afterTextChanged(EditableSprite text) {
        onContentChanged(text);
    }
}
