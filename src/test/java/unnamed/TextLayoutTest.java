/*
 * Lays out a memo that mixes characters with handwritten strokes using TextLayout, and renders it
 * with CanvasCodec.renderCanvas. Strokes that share a startTime form one glyph, and an eraser
 * stroke with no path is a word gap. The tests check that lines break after the gap and never
 * between a glyph's strokes, that the layout follows a deletion, and that the rendered bitmap
 * grows past the requested 40 pixels and carries the stroke colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayoutTest {
    /** One stroke of a handwritten glyph that advances by layer pixels. */
    private static InkStroke stroke(long glyph, int layer, boolean gap) {
        InkStroke stroke = new InkStroke();
        stroke.startTime = glyph;
        stroke.layer = (short) layer;
        stroke.toolType = 50;
        stroke.thickness = 100;
        stroke.color = 0xFF0000FF;
        stroke.eraser = gap;
        stroke.sampleTimes = gap ? new int[] {0, 0} : new int[] {0, 40, 50, 260};
        stroke.path = gap ? null : SpannableUtils.createGlyphPath(stroke, 0);
        return stroke;
    }

    /** "ab ", a glyph of three strokes, a word gap, a glyph of two, "\n", "c". */
    private static ArrayList<TextElement> memo() {
        ArrayList<TextElement> items = new ArrayList<>();
        for (char c : "ab ".toCharArray()) {
            items.add(new TextChar(c));
        }
        for (int i = 0; i < 3; i++) {
            items.add(stroke(1, 120, false));
        }
        items.add(stroke(2, 0, true));
        items.add(stroke(3, 140, false));
        items.add(stroke(3, 140, false));
        items.add(new TextChar('\n'));
        items.add(new TextChar('c'));
        return items;
    }

    @Test
    public void breaksAfterWordGapsAndNotInsideGlyphsAndFollowsEdits() {
        ChunkGlyphSource buffer = new ChunkGlyphSource(new TextBuffer(memo()));
        TextPaint paint = new TextPaint();
        paint.setTextSize(30);
        // The layout width is 250. Offsets run: a 0, b 1, space 2, the first glyph's strokes 3 to
        // 5, gap 6, the second glyph's strokes 7 and 8, newline 9, c 10.
        TextLayout layout = new TextLayout(buffer, buffer, paint, new Paint(), 250, AlignmentType.ALIGN_NORMAL, 1, 0, false, null, 250);

        assertEquals(3, layout.getLineCount());
        assertEquals(7, layout.getLineStart(1));
        assertEquals(10, layout.getLineStart(2));
        assertEquals(1, layout.getLineForOffset(8));
        // Offsets 8 and 9 sit at the same x, so the glyph's second stroke adds no width.
        assertEquals(layout.getPrimaryHorizontal(8), layout.getPrimaryHorizontal(9), 0);
        assertEquals(8, layout.getOffsetForHorizontal(1, 200));

        buffer.delete(3, 7);
        assertEquals(2, layout.getLineCount());
        assertEquals(6, layout.getLineStart(1));
    }

    @Test
    public void rendersAMemoTallerThanAskedWhenItsLinesNeedIt() {
        EditState state = new EditState();
        state.items = memo();
        // The bitmap is requested at 300 by 40.
        Bitmap bitmap = CanvasCodec.renderCanvas(RuntimeEnvironment.getApplication(), 300, 40, state);

        assertTrue(bitmap.getHeight() > 40);
        int inked = 0;
        // Counts pixels that exactly match the strokes' colour, 0xFF0000FF.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                inked += bitmap.getPixel(x, y) == 0xFF0000FF ? 1 : 0;
            }
        }
        assertTrue(inked > 20);
    }
}
