/*
 * Text element holding one-character text along with a width, advance and index; it reports kind
 * 1.
 */
package unnamed;

public final class TextChar extends TextElement {
    public int width;
    public String text;
    public float advance;
    public int index;

    public TextChar() {
    }

    public TextChar(String text) {
        this.text = text;
    }

    public TextChar(char ch) {
        this.text = String.valueOf(ch);
    }

    @Override
    public final int getKind() {
        return 1;
    }

    /**
     * Returns the first char of text, or a space if text is null. Empty text throws
     * StringIndexOutOfBoundsException.
     */
    @Override
    public final char getChar() {
        return this.text != null ? this.text.charAt(0) : ' ';
    }

    @Override
    public final char getDisplayChar() {
        return this.text != null ? this.text.charAt(0) : ' ';
    }

    @Override
    public final int getWidth() {
        return this.width;
    }
}
