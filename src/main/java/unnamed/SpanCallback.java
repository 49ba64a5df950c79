package unnamed;

public interface SpanCallback extends SelectableText {
    /** Receives one span copied from another sequence. */
    default void onSpan(Object span, int start, int end, int flags) {
        setSpan(span, start, end, flags);
    }
}
