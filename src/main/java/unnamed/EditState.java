/*
 * Holds the edit state: an untyped item list, a buffer, a style, a span pool and a caret, plus
 * counts of the items by kind.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class EditState {
    public ArrayList items;
    public ItemView buffer;
    public boolean wrapEnabled = true;
    public CharStyle paragraph = new CharStyle();
    public SpanStore pool = new SpanStore();
    public boolean textOnly;
    /** Caret index to restore, or -1 to keep the view's own. */
    public final Caret cursor = new Caret();

    public static final class Caret {
        public int position = -1;
    }

    /**
     * Counts items whose kind is 0, the kind InkStroke reports. A null list gives 0, and an item
     * that is not a TextElement throws ClassCastException.
     */
    public final int countInkStrokes() {
        if (items != null) {
            int count = 0;
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                TextElement item = (TextElement)iter.next();
                if (item.getKind() == 0) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Same scan as countInkStrokes, but for kind 1, which TextChar reports.
     */
    public final int countTextChars() {
        if (items != null) {
            int count = 0;
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                TextElement item = (TextElement)iter.next();
                if (item.getKind() == 1) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }
}
