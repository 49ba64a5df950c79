/*
 * Tests CanvasCodec against a hand-built memo byte layout. Decoding must yield the paragraph
 * settings, the strokes, the characters and the colour span. Encoding that state back must
 * reproduce the bytes exactly, followed only by zero padding. Further tests cover an empty memo,
 * data that is not a memo, text search over encoded memos through TextPositions, and a point whose
 * y is stored as a negative 16-bit value.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.style.ForegroundColorSpan;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasCodecTest {
    /**
     * A memo as "inkeditdata ver 1.0.0" stores it: a glyph of two strokes, a word-gap stroke, "ab",
     * and a colour span over "ab".
     */
    static byte[] memoBytes() {
        ByteBuffer b = ByteBuffer.allocate(200);
        // Header: an int, the byte length 21 of the version string, the string itself, then -1.
        b.putInt(0x01000000).putInt(21).put("inkeditdata ver 1.0.0".getBytes()).putInt(-1);
        // Tag 1 is the paragraph record, which the test reads back as font size 30, line spacing
        // 4, visible and alignment 2.
        b.put((byte) 1).putFloat(30f).putFloat(4f).put((byte) 1).putInt(2);
        // Tag 4 is the span pool, which the test reads back as one span of colour 0xFF00FF00 over
        // 3 to 5 with flags 0x21.
        b.put((byte) 4).putInt(1).putInt(2).putInt(0xFF00FF00).putInt(3).putInt(5).putInt(0x21);
        // Tag 2 opens a glyph with start time 7, colour 0xFF112233, thickness 5, pen type 3, alpha
        // 10 and style 60. Its strokes follow as tag 0 records, and each of them takes this start
        // time.
        b.put((byte) 2).putLong(7).putInt(0xFF112233).putShort((short) 5).put((byte) 3).putShort((short) 10)
                .putShort((short) 60).put((byte) 1).put((byte) 2);
        // Tag 0 is one stroke: its id as a long, a point count of 2, then big-endian x and y
        // shorts per point.
        b.put((byte) 0).putLong(0).putShort((short) 2).putShort((short) 10).putShort((short) 20).putShort((short) 30).putShort((short) 40);
        b.put((byte) 0).putLong(1).putShort((short) 2).putShort((short) 40).putShort((short) 5).putShort((short) 50).putShort((short) 6);
        b.put((byte) 2).putLong(8).putInt(0xFF000000).putShort((short) 12).put((byte) 0).putShort((short) 60)
                .putShort((short) 95).put((byte) 0).put((byte) 1);
        // The second glyph's single stroke has id -1 and one point, and it decodes as the
        // eraser-flagged word gap.
        b.put((byte) 0).putLong(-1).putShort((short) 1).putShort((short) 60).putShort((short) 0);
        // Tag 3 carries a character count followed by two-byte chars.
        b.put((byte) 3).putInt(2).putChar('a').putChar('b');
        // Only the written part of the 200-byte buffer is kept.
        return Arrays.copyOf(b.array(), b.position());
    }

    @Test
    public void decodesStoredMemoAndEncodesItBackByteForByte() {
        byte[] stored = memoBytes();
        EditState state = CanvasCodec.decodeCanvas(stored);

        assertEquals(30f, state.paragraph.fontSize, 0);
        assertEquals(4f, state.paragraph.lineSpacing, 0);
        assertTrue(state.paragraph.visible);
        assertEquals(2, state.paragraph.alignment);
        assertEquals(5, state.items.size());
        InkStroke first = (InkStroke) state.items.get(0);
        InkStroke second = (InkStroke) state.items.get(1);
        InkStroke gap = (InkStroke) state.items.get(2);
        assertEquals(7, first.startTime);
        assertEquals(7, second.startTime);
        assertEquals(0xFF112233, first.color);
        assertEquals(5f, first.thickness, 0);
        assertEquals(3, first.penType);
        assertEquals(10, first.alpha);
        assertEquals(60, first.style);
        assertEquals(50, first.toolType);
        assertTrue(first.closed);
        assertEquals(1, second.strokeId);
        assertArrayEquals(new int[] {40, 5, 50, 6}, second.sampleTimes);
        assertTrue(first.path != null && !first.eraser);
        assertTrue(gap.eraser);
        assertEquals(-1, gap.strokeId);
        // Each of the three strokes counts as one U+FFFC position, so the span's 3 to 5 covers
        // exactly "ab".
        assertEquals("\ufffc\ufffc\ufffcab", new TextBuffer(state.items).getText());
        assertEquals(1, state.pool.count);
        assertEquals(0xFF00FF00, ((ForegroundColorSpan) state.pool.values[0]).getForegroundColor());
        assertEquals(3, state.pool.starts[0]);
        assertEquals(5, state.pool.ends[0]);
        assertEquals(0x21, state.pool.lengths[0]);

        // The span and a selection are put on a buffer attached to the state, and only then do the
        // encoded bytes match the stored ones.
        ChunkGlyphSource buffer = new ChunkGlyphSource(new TextBuffer(state.items));
        buffer.setSpan(state.pool.values[0], state.pool.starts[0], state.pool.ends[0], state.pool.lengths[0]);
        EditUtils.setSelection(buffer, 2, 4);
        state.buffer = buffer;
        byte[] encoded = CanvasCodec.encodeCanvas(state);
        assertArrayEquals(stored, Arrays.copyOf(encoded, stored.length));
        // the rest of the over-allocated array is zeros, which end the records
        assertTrue(encoded.length >= stored.length && new String(encoded, stored.length, encoded.length - stored.length).replace("\0", "").isEmpty());
    }

    @Test
    public void emptyMemoAndNonMemoData() {
        EditState empty = new EditState();
        empty.items = new ArrayList();
        assertEquals(0, CanvasCodec.decodeCanvas(CanvasCodec.encodeCanvas(empty)).items.size());
        // Six bytes that do not have a memo's layout decode to null.
        assertNull(CanvasCodec.decodeCanvas(new byte[] {0, 0, 0, 9, 1, 2}));
    }

    @Test
    public void findsTextInEncodedMemos() {
        EditState state = CanvasCodec.decodeCanvas(memoBytes());
        // With x, a and b prepended, "ab" sits at offsets 1 to 3. After it come the three strokes
        // at 3, 4 and 5, and then a at 6 and b at 7, which gives the pair {6, 8}.
        state.items.addAll(0, Arrays.asList(new TextChar('x'), new TextChar('a'), new TextChar('b')));
        byte[] data = CanvasCodec.encodeCanvas(state);

        // offsets count each stroke as one position
        assertArrayEquals(new int[][] {{1, 3}, {6, 8}}, TextPositions.findTextPositions("ab", data));
        assertNull(TextPositions.findTextPositions("ba", data));
        // Bytes that are not a memo give null rather than an empty result.
        assertNull(TextPositions.findTextPositions("ab", new byte[] {1, 0, 0, 0, 0x7f, 0, 0, 0}));
    }

    @Test
    public void aPointAboveTheLineKeepsItsNegativeY() {
        byte[] stored = memoBytes();
        // the second stroke's first point (40, 5) becomes (40, -5)
        for (int i = 0; ; i++) {
            // The four bytes 0, 40, 0, 5 are the big-endian shorts 40 and 5. Overwriting the last
            // two with 0xFF and 0xFB turns the 5 into -5.
            if (stored[i] == 0 && stored[i + 1] == 40 && stored[i + 2] == 0 && stored[i + 3] == 5) {
                stored[i + 2] = (byte) 0xFF;
                stored[i + 3] = (byte) 0xFB;
                break;
            }
        }
        InkStroke second = (InkStroke) CanvasCodec.decodeCanvas(stored).items.get(1);
        assertArrayEquals(new int[] {40, -5, 50, 6}, second.sampleTimes);
    }
}
