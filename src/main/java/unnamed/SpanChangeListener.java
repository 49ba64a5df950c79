package unnamed;

import android.text.NoCopySpan;

/**
 * Attached as a span to a ChunkGlyphSource, it hears spans being added, moved and removed.
 */
public interface SpanChangeListener extends NoCopySpan {
    void onSpanAdded(SpanCallback text, Object span, int start, int end);

    void onSpanRemoved(SpanCallback text, Object span, int start, int end);

    void onSpanChanged(SpanCallback text, Object span, int oldStart, int oldEnd, int newStart, int newEnd);
}
