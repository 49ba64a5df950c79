/*
 * Tests ink search. Memos' ink is written into an InkStorage and indexed, and InkSearcher reports
 * each match as memo id, start position and length in glyphs. BAR, DASH and RING are flat x,y
 * pairs for a vertical bar, a horizontal dash and a closed ring. ink() scales each point by 3,
 * offsets it by (400, 200) and ends a stroke after each shape. HandwritingRecognizerTest and
 * SearchJobTest also reuse these shapes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InkSearcherTest {
    static final int[] BAR = {10, 0, 10, 50, 10, 100};
    static final int[] DASH = {0, 10, 50, 10, 100, 10};
    static final int[] RING = {50, 0, 85, 15, 100, 50, 85, 85, 50, 100, 15, 85, 0, 50, 15, 15, 50, 0};

    static InkPointList ink(int[]... strokes) {
        InkPointList list = new InkPointList();
        for (int[] s : strokes) {
            // For example, the point (10, 50) becomes (430, 350).
            for (int i = 0; i < s.length; i += 2) list.add(new Point(s[i] * 3 + 400, s[i + 1] * 3 + 200));
            list.addStrokeEnd();
        }
        return list;
    }

    private static InkSearcher searcherOver(InkStorage storage) {
        InkSearcher searcher = new InkSearcher();
        searcher.setMode(SearchMode.NORMAL);
        searcher.setStorage(storage);
        return searcher;
    }

    private static String hits(SearchResultList results) {
        StringBuilder out = new StringBuilder();
        for (Object o : results) {
            SearchMatch2 hit = (SearchMatch2) o;
            out.append(hit.memoId).append('@').append(hit.startIdx).append('+').append(hit.length).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void inkOfOneMemoFindsThatMemoWhereItStands() {
        InkStorage storage = new InkStorage("notes/1");
        InkPointList first = new InkPointList();
        first.addAll(ink(RING));
        // The space separates the two shapes, so memo 1 holds the ring at position 0 and the bar
        // at position 1.
        first.addSpace();
        first.addAll(ink(BAR));
        assertEquals(0, storage.updateMemo(1, first));
        assertEquals(0, storage.updateMemo(2, ink(DASH, RING)));
        assertEquals(0, storage.buildIndex());
        InkSearcher searcher = searcherOver(storage);

        SearchResultList results = searcher.search(new int[]{1, 2}, ink(BAR));
        // The bar matches only in memo 1, at position 1 with length 1, and the match is rated very
        // high.
        assertEquals("1@1+1", hits(results));
        assertEquals(AccuracyLevel.VERY_HIGH, ((SearchMatch2) results.get(0)).accuracy);
        // The ring is found in memo 1 at 0 and in memo 2 at 1, after the dash. Limiting the ids to
        // {2} drops memo 1.
        assertEquals("1@0+1 2@1+1", hits(searcher.search(new int[]{1, 2}, ink(RING))));
        assertEquals("2@1+1", hits(searcher.search(new int[]{2}, ink(RING))));
        // The two-shape query matches both glyphs of memo 2 together.
        assertEquals("2@0+2", hits(searcher.search(new int[]{1, 2}, ink(DASH, RING))));
    }

    @Test
    public void deletedOrReplacedMemosAreNoLongerFound() {
        InkStorage storage = new InkStorage("notes/2");
        storage.updateMemo(1, ink(BAR));
        storage.updateMemo(2, ink(BAR));
        storage.updateMemo(3, ink(BAR));
        // Memo 2 is deleted and memo 3's bar is replaced by a dash, so only memo 1 still holds a
        // bar.
        assertEquals(0, storage.deleteMemo(2));
        assertEquals(0, storage.updateMemo(3, ink(DASH)));
        assertEquals("1@0+1", hits(searcherOver(storage).search(new int[]{1, 2, 3}, ink(BAR))));
    }

    @Test
    public void searchWithoutStorageGivesNull() {
        InkSearcher searcher = new InkSearcher();
        // Without storage, setStorage returns -1 and search returns null instead of an empty list.
        assertEquals(-1, searcher.setStorage(null));
        assertNull(searcher.search(new int[]{1}, ink(BAR)));
    }
}
