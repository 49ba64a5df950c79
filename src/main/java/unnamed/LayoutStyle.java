package unnamed;

/**
 * A text direction rule.
 */
public interface LayoutStyle {
    /** Whether the first count elements run right to left. */
    boolean apply(TextElement[] elements, int count);
}
