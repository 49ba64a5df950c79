package unnamed;

/**
 * An element sequence carrying spans: objects attached to ranges, with flags.
 */
public interface EditableSequence extends ItemView {
    /** The spans of the given kind over start..end, in an array of that kind. */
    <T> T[] getSpans(int start, int end, Class<T> kind);

    /** -1 when the span is not attached. */
    int getSpanStart(Object span);

    int getSpanEnd(Object span);

    int getSpanFlags(Object span);

    /** The first span boundary of that kind after start and before limit, else limit. */
    int nextSpanTransition(int start, int limit, Class kind);
}
