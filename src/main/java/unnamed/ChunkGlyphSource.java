/*
 * Holds an ordered list of elements plus, for each span, its object in one list and its start, end
 * and flags at the same index in another. replaceRange is the one edit path. It notifies
 * TextChangeListener spans, swaps the elements, shifts or drops each span and attaches spans
 * carried by the inserted text. It then reports text-changed, span-changed and after-changed, in
 * that order. Listeners are ordinary spans, so they are found with getSpans over the whole text.
 */
package unnamed;

import android.text.NoCopySpan;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * The editable buffer of an ink text: elements (strokes and characters) with spans over them.
 * An edit moves each span end by its flags (a point at the edit goes after the new elements, a
 * mark stays before them) and is reported to the TextChangeListener and SpanChangeListener spans.
 */
public class ChunkGlyphSource implements EditableSprite {
    private final ArrayList<TextElement> items = new ArrayList<>();
    /**
     * spans and ranges stay index-aligned: every add and every remove touches both lists at the
     * same index.
     */
    private final ArrayList<Object> spans = new ArrayList<>();
    /** start, end and flags of each span. */
    private final ArrayList<int[]> ranges = new ArrayList<>();

    public ChunkGlyphSource() {
    }

    public ChunkGlyphSource(CharSequence text) {
        this(new TextBuffer(text));
    }

    public ChunkGlyphSource(ItemView source) {
        this(source, 0, source.length());
    }

    /** Copies the elements start..end and the spans over them, but no NoCopySpan. */
    ChunkGlyphSource(ItemView source, int start, int end) {
        for (int i = start; i < end; i++) {
            items.add(source.itemAt(i));
        }
        if (source instanceof EditableSequence) {
            EditableSequence spanned = (EditableSequence) source;
            for (Object span : spanned.getSpans(start, end, Object.class)) {
                if (!(span instanceof NoCopySpan)) {
                    spans.add(span);
                    // Each copied range is clipped to start..end and shifted to begin at 0; a span
                    // 2..9 copied from 5..8 becomes 0..3.
                    ranges.add(new int[] {Math.max(spanned.getSpanStart(span), start) - start,
                            Math.min(spanned.getSpanEnd(span), end) - start, spanned.getSpanFlags(span)});
                }
            }
        }
    }

    @Override
    public final int length() {
        return items.size();
    }

    @Override
    public final char charAt(int index) {
        return items.get(index).getChar();
    }

    @Override
    public final TextElement itemAt(int index) {
        return items.get(index);
    }

    @Override
    public final TextElement getSpan(int index) {
        return items.get(index);
    }

    /** Puts element at index, with no change reported. */
    public final void setSpanAt(int index, TextElement element) {
        items.set(index, element);
    }

    /** With group, a stroke comes back as a copy. */
    public final TextElement getGlyph(int index, boolean group) {
        TextElement element = items.get(index);
        return group && element instanceof InkStroke ? new InkStroke((InkStroke) element) : element;
    }

    @Override
    public ChunkGlyphSource subSequence(int start, int end) {
        return new ChunkGlyphSource(this, start, end);
    }

    @Override
    public final String getText() {
        return substringRaw(0, length());
    }

    /** The characters only: strokes are left out. */
    @Override
    public String toString() {
        return substring(0, length());
    }

    public final String substring(int start, int end) {
        StringBuilder text = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (items.get(i).getKind() == 1) {
                text.append(charAt(i));
            }
        }
        return text.toString();
    }

    /** One char per element, strokes included. */
    public final String substringRaw(int start, int end) {
        StringBuilder text = new StringBuilder();
        for (int i = start; i < end; i++) {
            text.append(charAt(i));
        }
        return text.toString();
    }

    public final void replace(int start, int end, ItemView text) {
        replaceRange(start, end, text);
    }

    @Override
    public final void delete(int start, int end) {
        replaceRange(start, end, new TextBuffer());
    }

    @Override
    public final void replaceRange(int start, int end, ItemView text) {
        // Validation runs first, so a bad range throws before any listener is told or anything
        // changes.
        check("replace", start, end);
        int before = end - start;
        int after = text.length();
        // Watchers are gathered once, so the before, on and after callbacks reach the same set
        // even if the edit adds or drops listener spans.
        TextChangeListener[] watchers = listeners(TextChangeListener.class);
        for (TextChangeListener watcher : watchers) {
            watcher.beforeTextChanged(this, start, before, after);
        }
        // Clearing and refilling the subList view edits items in place, putting the new elements
        // at start in order.
        List<TextElement> range = items.subList(start, end);
        range.clear();
        for (int i = 0; i < after; i++) {
            range.add(text.itemAt(i));
        }
        ArrayList<Object> moved = new ArrayList<>();
        ArrayList<int[]> old = new ArrayList<>();
        // Iterating backwards keeps the indices still to be visited valid when span i is removed.
        for (int i = spans.size() - 1; i >= 0; i--) {
            int[] r = ranges.get(i);
            int oldStart = r[0];
            int oldEnd = r[1];
            // The low two flag bits set the end's behaviour and bits 4-5 set the start's; the
            // value 2 makes that end follow the inserted elements. Replacing 3..5 with 4 elements
            // moves an end at 7 to 7-5+3+4 = 9, and a point end at 4 to 3+4 = 7.
            r[1] = move(oldEnd, start, end, after, (r[2] & 3) == 2);
            // Capping the start at the new end keeps a range from inverting, as with a point start
            // and a mark end inside the edit.
            r[0] = Math.min(move(oldStart, start, end, after, (r[2] >> 4 & 3) == 2), r[1]);
            // 0x21 requires start bits equal to 2 and end bits equal to 1. The span must also have
            // been non-empty and the edit must have removed at least one element.
            if (before > 0 && oldStart < oldEnd && r[0] == r[1] && (r[2] & 0x33) == 0x21) {
                // an exclusive span whose elements were all deleted goes with them
                Object span = spans.remove(i);
                ranges.remove(i);
                for (SpanChangeListener watcher : listeners(SpanChangeListener.class)) {
                    watcher.onSpanRemoved(this, span, oldStart, oldEnd);
                }
            } else if (r[0] != oldStart || r[1] != oldEnd) {
                moved.add(spans.get(i));
                old.add(new int[] {oldStart, oldEnd});
            }
        }
        // Spans of the inserted text keep their relative offsets, shifted by start. setSpan
        // reports each one as added or changed.
        if (text instanceof EditableSequence) {
            EditableSequence spanned = (EditableSequence) text;
            for (Object span : spanned.getSpans(0, after, Object.class)) {
                setSpan(span, start + spanned.getSpanStart(span), start + spanned.getSpanEnd(span), spanned.getSpanFlags(span));
            }
        }
        for (TextChangeListener watcher : watchers) {
            watcher.onTextChanged(this, start, before, after);
        }
        // Positions are read now, so they reflect both the shifting and any spans placed from the
        // inserted text.
        for (int i = 0; i < moved.size(); i++) {
            Object span = moved.get(i);
            for (SpanChangeListener watcher : listeners(SpanChangeListener.class)) {
                watcher.onSpanChanged(this, span, old.get(i)[0], old.get(i)[1], getSpanStart(span), getSpanEnd(span));
            }
        }
        for (TextChangeListener watcher : watchers) {
            watcher.afterTextChanged(this);
        }
    }

    /** Where a span end at offset goes when start..end is replaced by count elements. */
    private static int move(int offset, int start, int end, int count, boolean point) {
        if (offset < start) {
            return offset;
        }
        if (offset > end) {
            return offset - end + start + count;
        }
        // An offset anywhere in start..end, both boundaries included, collapses to the edge of the
        // new elements: after them for a point, before them otherwise.
        return point ? start + count : start;
    }

    private void check(String operation, int start, int end) {
        // end may equal length, and start == end is a valid empty range.
        if (start < 0 || end < start || end > length()) {
            throw new IndexOutOfBoundsException(operation + " (" + start + " ... " + end + ") of length " + length());
        }
    }

    /**
     * Matching is by identity, so two equal but distinct span objects are tracked separately.
     */
    private int indexOf(Object span) {
        for (int i = 0; i < spans.size(); i++) {
            if (spans.get(i) == span) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every attached span lies within 0..length, so this returns all attached spans of that kind.
     */
    private <T> T[] listeners(Class<T> kind) {
        return getSpans(0, length(), kind);
    }

    public final void addSpan(Object span, int start, int end, int flags) {
        setSpan(span, start, end, flags);
    }

    @Override
    public final void setSpan(Object span, int start, int end, int flags) {
        check("setSpan", start, end);
        // Re-setting an attached span replaces its range and flags at the same index, keeping its
        // place among spans of equal priority.
        int i = indexOf(span);
        if (i < 0) {
            spans.add(span);
            ranges.add(new int[] {start, end, flags});
            for (SpanChangeListener watcher : listeners(SpanChangeListener.class)) {
                watcher.onSpanAdded(this, span, start, end);
            }
            return;
        }
        int[] r = ranges.get(i);
        int oldStart = r[0];
        int oldEnd = r[1];
        ranges.set(i, new int[] {start, end, flags});
        // A change of flags alone is not reported.
        if (oldStart != start || oldEnd != end) {
            for (SpanChangeListener watcher : listeners(SpanChangeListener.class)) {
                watcher.onSpanChanged(this, span, oldStart, oldEnd, start, end);
            }
        }
    }

    @Override
    public final void removeSpan(Object span) {
        int i = indexOf(span);
        // Removing a span that is not attached does nothing.
        if (i >= 0) {
            spans.remove(i);
            int[] r = ranges.remove(i);
            for (SpanChangeListener watcher : listeners(SpanChangeListener.class)) {
                watcher.onSpanRemoved(this, span, r[0], r[1]);
            }
        }
    }

    /**
     * Spans of that kind touching start..end; a span that only meets the range at one end counts
     * when it or the range is empty. Higher priority (flags 0xFF0000) comes first, then the order
     * of attaching.
     */
    @Override
    public final <T> T[] getSpans(int start, int end, Class<T> kind) {
        Class<?> type = kind == null ? Object.class : kind;
        ArrayList<Integer> found = new ArrayList<>();
        for (int i = 0; i < spans.size(); i++) {
            int[] r = ranges.get(i);
            // Querying 3..5, a span 5..8 only touches the range and is skipped; an empty span
            // 5..5, or the query 5..5, would include it.
            boolean touchOnly = r[0] == end || r[1] == start;
            if (type.isInstance(spans.get(i)) && r[0] <= end && r[1] >= start && !(touchOnly && r[0] != r[1] && start != end)) {
                found.add(i);
            }
        }
        // List.sort is stable, so spans of equal priority keep their attach order. The masked
        // values are at most 0xFF0000, so the subtraction cannot overflow.
        found.sort((a, b) -> (ranges.get(b)[2] & 0xFF0000) - (ranges.get(a)[2] & 0xFF0000));
        // The array is created with the requested class (Object when kind is null), so the cast to
        // T[] holds for callers.
        T[] result = (T[]) Array.newInstance(type, found.size());
        for (int i = 0; i < result.length; i++) {
            result[i] = (T) spans.get(found.get(i));
        }
        return result;
    }

    @Override
    public final int getSpanStart(Object span) {
        int i = indexOf(span);
        // An unattached span gives -1 here and flags 0 below.
        return i < 0 ? -1 : ranges.get(i)[0];
    }

    @Override
    public final int getSpanEnd(Object span) {
        int i = indexOf(span);
        return i < 0 ? -1 : ranges.get(i)[1];
    }

    @Override
    public final int getSpanFlags(Object span) {
        int i = indexOf(span);
        return i < 0 ? 0 : ranges.get(i)[2];
    }

    @Override
    public final int nextSpanTransition(int start, int limit, Class kind) {
        Class<?> type = kind == null ? Object.class : kind;
        for (int i = 0; i < spans.size(); i++) {
            if (type.isInstance(spans.get(i))) {
                // Each start or end strictly inside start..limit lowers limit, so the nearest
                // boundary wins. With boundaries 2, 6 and 9, start 3 and limit 10, the result is
                // 6; if none lies inside, limit is returned.
                for (int offset : new int[] {ranges.get(i)[0], ranges.get(i)[1]}) {
                    if (offset > start && offset < limit) {
                        limit = offset;
                    }
                }
            }
        }
        return limit;
    }
}
