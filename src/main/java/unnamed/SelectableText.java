package unnamed;

/**
 * A span-carrying sequence whose spans can be set and removed (the selection is two of them).
 */
public interface SelectableText extends SpannedItemView {
    void setSpan(Object span, int start, int end, int flags);

    void removeSpan(Object span);
}
