package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;

/**
 * The lines of an editable buffer, kept up to date: it watches base (as a span of high priority,
 * so it is told before the view's own watchers) and breaks display into lines again on each edit.
 */
public class TextLayout extends SpanIndex implements TextChangeListener {
    public TextLayout(ChunkGlyphSource base, ChunkGlyphSource display, TextPaint paint, Paint strokePaint, int width,
            AlignmentType alignment, float spacingMult, float spacingAdd, boolean includePad, EllipsizeMode ellipsize,
            int ellipsizedWidth) {
        super(display, paint, strokePaint, width, alignment, spacingMult, spacingAdd, includePad, ellipsize, ellipsizedWidth);
        base.setSpan(this, 0, base.length(), 0x12 | 128 << 16);
        reflow();
    }

    @Override
    public final void beforeTextChanged(ItemView text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(ItemView text, int start, int before, int count) {
        reflow();
    }

    @Override
    public final void afterTextChanged(EditableSprite text) {
    }
}
