/*
 * Base class for buffer items. InkStroke reports kind 0 and TextChar kind 1, and getType just
 * returns getKind.
 */
package unnamed;

public abstract class TextElement {
    public abstract int getKind();

    public abstract char getChar();

    public abstract char getDisplayChar();

    public abstract int getWidth();

    public final int getType() {
        return getKind();
    }
}
