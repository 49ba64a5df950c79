/*
 * Exposes a source ItemView with per-segment overrides applied. Reads first copy characters or
 * glyphs from the source, then let the SpanIndex in tree patch each segment that covers the range,
 * using table when filling glyphs. Length and segments come straight from the source. tree must be
 * set before any read, because charAt and fillSpans dereference it.
 */
package unnamed;

class TextWrapper implements TextSequence, ItemView {
    

    SpanIndex tree;
    int cachedLength;
    
    EllipsizeMode table;
    
    ItemView source;
    
    public TextWrapper(ItemView source) {
        this.source = source;
    }

    @Override
    public final char charAt(int index) {
        // Uses a pooled one-element buffer, which goes back to the pool once the character has
        // been read.
        char[] array = SpannableUtils.obtainBuffer(1);
        
        int end = index + 1;
        int globalStart = tree.segmentIndex(index);
        int globalEnd = tree.segmentIndex(end);
        SpannableUtils.copyChars(source, index, end, array, 0);
        
        for (int segIndex = globalStart; segIndex <= globalEnd; segIndex ++)
            SpanIndex.fillChars(tree, index, end, segIndex, array);
        char ch = array[0];
        SpannableUtils.recycleBuffer(array);
        return ch;
    }

    @Override
    public final int length() {
        return source.length();
    }

    @Override
    public ItemView subSequence(int start, int end) {
        TextElement[] spans = new TextElement[end - start];
        fillSpans(start, end, spans);
        return new TextBuffer(spans);
    }

    @Override
    public String toString() {
        TextElement[] spans = new TextElement[length()];
        fillSpans(0, length(), spans);
        return new TextBuffer(spans).toString();
    }

    @Override
    public final String getText() {
        TextElement[] spans = new TextElement[length()];
        fillSpans(0, length(), spans);
        return new TextBuffer(spans).getText();
    }
    
    @Override
    public final TextBuffer getSegments() {
        return source.getSegments();
    }
    
    @Override
    public final TextElement itemAt(int index) {
        TextElement[] spans = new TextElement[1];
        fillSpans(index, index + 1, spans);
        return spans[0];
    }

    @Override
    public final TextElement getSpanAt(int offset) {
        // Builds the whole sequence just to read one element, so each call costs time proportional
        // to length().
        TextElement[] spans = new TextElement[length()];
        fillSpans(0, length(), spans);
        return spans[offset];
    }
    
    /**
     * array must have room for end - start elements, written from index 0.
     */
    public final void fillSpans(int start, int end, TextElement[] array) {
        int globalStart = tree.segmentIndex(start);
        int globalEnd = tree.segmentIndex(end);
        
        // Copy glyphs from the source into the array
        SpannableUtils.copyGlyphs(source, start, end, array, 0);
        
        // Fill the array here
        for (int segIndex = globalStart; segIndex <= globalEnd; segIndex ++)
            SpanIndex.fillGlyphSegment(tree, start, end, segIndex, array, table);
    }
}
