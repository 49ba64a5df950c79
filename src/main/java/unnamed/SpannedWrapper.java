package unnamed;

/**
 * A copy of a span-carrying sequence with its spans.
 */
public final class SpannedWrapper extends GlyphArraySource {
    public SpannedWrapper(ItemView source) {
        super(source);
    }
}
