package unnamed;

/**
 * A sequence of text elements, one position per element: a pen stroke or a typed character. The
 * first five members are the core; the defaults are the other names callers use for them.
 */
public interface ItemView {
    int length();

    char charAt(int index);

    TextElement itemAt(int index);

    ItemView subSequence(int start, int end);

    /** One char per element, strokes included (U+FFFC). */
    String getText();

    default int getLength() {
        return length();
    }

    default int size() {
        return length();
    }

    default int getCount() {
        return length();
    }

    default TextElement getItem(int index) {
        return itemAt(index);
    }

    default TextElement elementAt(int index) {
        return itemAt(index);
    }

    default TextElement getElement(int index) {
        return itemAt(index);
    }

    default TextElement getGlyph(int index) {
        return itemAt(index);
    }

    default TextElement getSpanAt(int index) {
        return itemAt(index);
    }

    default ItemView subRange(int start, int end) {
        return subSequence(start, end);
    }

    default String toCharString() {
        return getText();
    }

    default String toRawString() {
        return getText();
    }

    /** A plain buffer holding this sequence's elements, not sharing its storage. */
    default TextBuffer getSegments() {
        TextElement[] items = new TextElement[length()];
        SpannableUtils.copyGlyphs(this, 0, items.length, items, 0);
        return new TextBuffer(items);
    }

    default ItemView asItemView() {
        return getSegments();
    }

    default ItemView duplicate() {
        return getSegments();
    }
}
