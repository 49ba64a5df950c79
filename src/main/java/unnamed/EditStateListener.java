/*
 * Adapts the three text-change callbacks to renamed abstract methods: each default override
 * forwards its arguments unchanged and in the same order, so an implementer writes only
 * onRangeStarted, onRangeChanged and onStateChanged.
 */
package unnamed;

/**
 * A TextChangeListener under its implementers' names:
 * onRangeStarted before, onRangeChanged on and onStateChanged after each edit.
 */
public interface EditStateListener extends TextChangeListener {
    void onRangeStarted(ItemView text, int start, int count, int after);

    void onRangeChanged(ItemView text, int start, int before, int count);

    void onStateChanged(EditableSprite text);

    /**
     * Overriding this default instead bypasses onRangeStarted.
     */
    @Override
    default void beforeTextChanged(ItemView text, int start, int count, int after) {
        onRangeStarted(text, start, count, after);
    }

    @Override
    default void onTextChanged(ItemView text, int start, int before, int count) {
        onRangeChanged(text, start, before, count);
    }

    @Override
    default void afterTextChanged(EditableSprite text) {
        onStateChanged(text);
    }
}
