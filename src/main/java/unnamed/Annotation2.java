package unnamed;

/**
 * The background of a memo page (CharStyle.span): offset, index or bitmap.
 */
public abstract class Annotation2 {
}
