/*
 * Presents a window of a shared TextElement array as text. length and getLength report the window
 * length. getSlice, getText and subSequence build TextBuffer objects over the window, offset by
 * start, while itemAt, charAt and getGlyph index segments directly by the given index.
 */
package unnamed;

public final class TextBuffer2 implements TextSequence, TextSliceSource, ItemView {
    public TextElement[] segments;
    private int start;
    private int length;

    @Override
    public final int length() {
        return this.length;
    }

    @Override
    public final TextElement itemAt(int index) {
        return this.segments[index];
    }

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final char charAt(int index) {
        return this.segments[index].getChar();
    }

    @Override
    public final TextBuffer getSlice() {
        return new TextBuffer(this.segments, this.start, this.start + this.length);
    }

    @Override
    public final String getText() {
        return new TextBuffer(this.segments, this.start, this.start + this.length).getText();
    }

    @Override
    public final ItemView subSequence(int start, int end) {
        // Bounds are checked against the window, not the array. With length 10, subSequence(2, 5)
        // covers start+2 to start+5, and an end of 11 throws.
        if (start >= 0 && end >= 0 && start <= this.length && end <= this.length) {
            return new TextBuffer(this.segments, this.start + start, this.start + end);
        } else {
            throw new IndexOutOfBoundsException(start + ", " + end);
        }
    }

    @Override
    public final TextElement getGlyph(int index) {
        return this.segments[index];
    }
}
