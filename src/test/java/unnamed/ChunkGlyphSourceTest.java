/*
 * Tests span bookkeeping in ChunkGlyphSource. The Watcher records text-change and span-change
 * callbacks into events, and edits then check how spans with different flags move and in what
 * order watchers are told. A second test replaces a range with a chunk carrying its own spans. It
 * then checks how stroke elements appear in the text, what a sub-sequence copy keeps, and how span
 * queries treat boundaries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.style.UnderlineSpan;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChunkGlyphSourceTest {
    /**
     * Filled by every Watcher callback and cleared before each edit whose callbacks are asserted.
     */
    private final ArrayList<String> events = new ArrayList<>();

    private final class Watcher implements EditEventListener, SpanChangeListener {
        public void onItemChanging(ItemView text, int start, int count, int after) {
            events.add("before " + start + " " + count + " " + after);
        }

        public void onItemChanged(ItemView text, int start, int before, int count) {
            events.add("on " + text.getText());
        }

        public void onContentChanged(EditableSprite text) {
            events.add("after");
        }

        /**
         * Records nothing, so adding spans never shows up in events.
         */
        public void onSpanAdded(SpanCallback text, Object span, int start, int end) {
        }

        public void onSpanRemoved(SpanCallback text, Object span, int start, int end) {
            events.add("removed " + start + " " + end);
        }

        public void onSpanChanged(SpanCallback text, Object span, int oldStart, int oldEnd, int newStart, int newEnd) {
            // Of all span moves, only the caret's is logged.
            if (span == EditUtils.SELECTION_END) {
                events.add("caret " + oldStart + ">" + newStart);
            }
        }
    }

    @Test
    public void editsMoveSpansByTheirFlagsAndTellTheWatchers() {
        ChunkGlyphSource buffer = new ChunkGlyphSource("abcd");
        // The watcher is itself a span over the whole text, and being one is what makes the buffer
        // call it.
        buffer.setSpan(new Watcher(), 0, 4, 0x12);
        Object exclusive = new Object();
        Object inclusive = new Object();
        // Both spans cover 1 to 2. After "XY" is inserted at 2, the 0x21 span still ends at 2,
        // while the 0x12 span grows to end at 4.
        buffer.setSpan(exclusive, 1, 2, 0x21);
        buffer.setSpan(inclusive, 1, 2, 0x12);
        EditUtils.setSelection(buffer, 2);
        events.clear();

        buffer.replaceRange(2, 2, new TextBuffer("XY"));

        assertEquals("abXYcd", buffer.getText());
        assertEquals(4, EditUtils.getSelectionStart(buffer));
        assertEquals(4, EditUtils.getSelectionEnd(buffer));
        assertEquals(2, buffer.getSpanEnd(exclusive));
        assertEquals(4, buffer.getSpanEnd(inclusive));
        // The order is: before the change (start 2, removing 0, adding 2), then the new text, then
        // the caret moving from 2 to 4, then the final content notice.
        assertEquals("[before 2 0 2, on abXYcd, caret 2>4, after]", events.toString());

        events.clear();
        // Deleting "ab" removes the exclusive span at 1 to 2 entirely and reports it, while the
        // inclusive span at 1 to 4 shifts to 0 to 2.
        buffer.delete(0, 2);
        assertEquals(-1, buffer.getSpanStart(exclusive));
        assertEquals(0, buffer.getSpanStart(inclusive));
        assertEquals(2, buffer.getSpanEnd(inclusive));
        assertTrue(events.contains("removed 1 2"));
    }

    @Test
    public void replacingWithAChunkBringsItsSpansAndCopiesLeaveMarkersBehind() {
        ChunkGlyphSource buffer = new ChunkGlyphSource("ab");
        InkStroke stroke = new InkStroke();
        ChunkGlyphSource chunk = new ChunkGlyphSource(new TextBuffer(new TextElement[] {stroke, new TextChar('c')}));
        EmptyPyImplB marker = new EmptyPyImplB();
        UnderlineSpan underline = new UnderlineSpan();
        // The marker spans the whole chunk with flags 289, and the underline covers only the
        // stroke.
        chunk.setSpan(marker, 0, 2, 289);
        chunk.setSpan(underline, 0, 1, 0x21);

        // The chunk replaces "b", so the buffer becomes a, stroke, c, and the chunk's spans move
        // right by 1.
        buffer.replaceRange(1, 2, chunk);

        // getText shows the stroke as U+FFFC, while toString leaves it out.
        assertEquals("a\ufffcc", buffer.getText());
        assertEquals("ac", buffer.toString());
        // Position 1 hands back the very stroke object from the chunk.
        assertSame(stroke, buffer.getSpan(1));
        assertEquals(1, buffer.getSpanStart(marker));
        assertEquals(3, buffer.getSpanEnd(marker));
        assertEquals(289, buffer.getSpanFlags(marker));
        // The copy of 1 to 3 loses the marker but keeps the underline, which now runs from 0 to 1.
        ChunkGlyphSource copy = buffer.subSequence(1, 3);
        assertEquals(-1, copy.getSpanStart(marker));
        assertArrayEquals(new Object[] {underline}, copy.getSpans(0, 2, Object.class));
        // a span ending where the query starts is not over it, unless one of them is empty
        assertEquals(0, buffer.getSpans(2, 3, UnderlineSpan.class).length);
        assertEquals(1, buffer.getSpans(2, 2, UnderlineSpan.class).length);
        // Searching from 0, the first underline boundary is at 1, where it starts.
        assertEquals(1, buffer.nextSpanTransition(0, 3, UnderlineSpan.class));
    }
}
