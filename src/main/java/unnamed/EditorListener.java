package unnamed;

/**
 * Told of changes in the handwriting panel (input mode, panel size, pen width, underline, text
 * size) and of the page and item events its implementers handle; each does nothing by default.
 */
public interface EditorListener {
    default void onInputModeChanged(int inputMode) {
    }

    default void onPanelResized(int penWidth) {
    }

    default void onPenWidthChanged(int penWidth) {
    }

    default void onUnderlineChanged() {
    }

    default void onTextSizeChanged() {
    }

    default void onIndexChanged(int index) {
    }

    default void onPageMoved(int page) {
    }

    default void onPageRemoved(int page) {
    }

    default void onPageSelected(int page) {
    }

    default void onItemAdded(int index) {
    }

    default void onItemRemoved(int index) {
    }

    default void onItemUpdated(int index) {
    }
}
