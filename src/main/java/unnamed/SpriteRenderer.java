package unnamed;

/**
 * How a view's buffer is moved through (caret keys, touch); InkTextView's createRenderer picks it.
 */
public interface SpriteRenderer {
}
