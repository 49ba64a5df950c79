package unnamed;

/**
 * A copy of the copied or cut elements; its toString is their characters without the strokes.
 */
final class ItemViewCopy extends ChunkGlyphSource {
    ItemViewCopy(ItemView source, byte unused) {
        super(source);
    }
}
