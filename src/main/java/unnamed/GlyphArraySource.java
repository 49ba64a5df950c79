package unnamed;

/**
 * A span-carrying copy of a sequence, made to take spans (an ellipsized or queried piece of text).
 */
public class GlyphArraySource extends ChunkGlyphSource {
    public GlyphArraySource(ItemView source) {
        super(source);
    }
}
