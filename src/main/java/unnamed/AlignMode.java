/*
 * Seven alignment options: inherit, gravity, center, and the start or end of the text or of the
 * view.
 */
package unnamed;

public enum AlignMode {
    INHERIT,
    GRAVITY,
    TEXT_START,
    TEXT_END,
    CENTER,
    VIEW_START,
    VIEW_END
}
