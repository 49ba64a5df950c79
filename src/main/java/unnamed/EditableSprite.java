package unnamed;

/**
 * An editable span-carrying sequence.
 */
public interface EditableSprite extends SpanCallback {
    /** Replaces start..end with the elements of text, and the spans it carries. */
    void replaceRange(int start, int end, ItemView text);

    void delete(int start, int end);

    /** The element at index. */
    TextElement getSpan(int index);

    default int getItemCount() {
        return length();
    }
}
