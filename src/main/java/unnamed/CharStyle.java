/*
 * Per-character style values. Defaults are font size 22.5, visible, cursor shown and no wrapping.
 * Only showCursor and wrapText are fixed once the object is built.
 */
package unnamed;

public final class CharStyle {
    public int alignment;
    public Annotation2 span;
    final boolean showCursor;
    final boolean wrapText;
    public float lineSpacing;
    public float fontSize;
    public boolean visible;

    public CharStyle() {
        this.showCursor = true;
        this.wrapText = false;
        this.fontSize = 22.5f;
        this.visible = true;
    }

    public final boolean isVisible() {
        return this.visible;
    }
}
