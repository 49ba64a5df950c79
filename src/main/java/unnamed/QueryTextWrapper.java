/*
 * Presents an ItemView that is also an EditableSequence. Character and glyph reads come from
 * TextWrapper, and every span query is forwarded unchanged to the wrapped source. subSequence
 * returns a copy of the range that carries spans.
 */
package unnamed;

final class QueryTextWrapper extends TextWrapper implements EditableSequence {

    
    private EditableSequence query;

    public QueryTextWrapper(ItemView source) {
        super(source);
        // The cast throws ClassCastException if the source does not implement EditableSequence.
        query = (EditableSequence)source;
    }

    @Override
    public final Object[] getSpans(int i, int i1, Class type) {
        return query.getSpans(i, i1, type);
    }

    @Override
    public final int getSpanStart(Object object) {
        return query.getSpanStart(object);
    }

    @Override
    public final int getSpanEnd(Object object) {
        return query.getSpanEnd(object);
    }

    @Override
    public final int getSpanFlags(Object object) {
        return query.getSpanFlags(object);
    }

    @Override
    public final int nextSpanTransition(int i, int i1, Class type) {
        return query.nextSpanTransition(i, i1, type);
    }

    @Override
    public final ItemView subSequence(int start, int end) {
        // Builds the range's glyphs first, then wraps them so that spans can be attached to the
        // returned result.
        TextElement[] spans = new TextElement[end - start];
        fillSpans(start, end, spans);
        GlyphArraySource glyphSource = new GlyphArraySource(new TextBuffer(spans));
        
        // Carry the source's spans over into the new sequence
        SpannableUtils.forEachSpan(query, start, end, Object.class, glyphSource);
        return glyphSource;
    }
}
