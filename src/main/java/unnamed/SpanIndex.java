/*
 * Breaks an element sequence into lines and answers geometry questions about them. The constructor
 * chooses what is drawn: the source itself, or a wrapper that points back to this index when an
 * ellipsize mode other than marquee is given. reflow must run before any query or draw, because it
 * fills the advances, the shared line height and the per-line arrays that every other method
 * reads. Ellipsis ranges recorded per line are read back through fillChars and fillGlyphSegment,
 * which write an ellipsis char and fillers into a caller's buffer.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import java.util.Arrays;

/**
 * The lines of an element sequence: breaks it to a width, after a space or a word-gap stroke
 * where it can and never inside a handwritten glyph (the strokes sharing a startTime), answers
 * line and position questions and draws the lines. All lines share one height.
 */
public abstract class SpanIndex {
    /** What is measured and broken into lines. */
    final ItemView source;
    /** What is drawn: the source, or the wrapper that puts the ellipses in. */
    final ItemView text;
    final TextPaint paint;
    final Paint strokePaint;
    final int width;
    final AlignmentType alignment;
    final float spacingMult;
    final float spacingAdd;
    final boolean includePad;
    final EllipsizeMode ellipsize;
    final int ellipsizedWidth;
    /**
     * Set by reflow; before it runs, lineCount is 0 and the line arrays are empty.
     */
    int lineCount;
    int lineHeight;
    int baseline;
    /** lineCount + 1 entries: each line's first offset, then the length. */
    int[] starts = new int[2];
    /**
     * Each line's summed advances, used for alignment and to decide whether the line is
     * ellipsized.
     */
    float[] lineWidths = new float[1];
    /** Per line, the cut range relative to its start. */
    int[] ellipsisStarts = new int[1];
    int[] ellipsisCounts = new int[1];
    /** The advance of each element. */
    float[] advances = new float[0];

    SpanIndex(ItemView source, TextPaint paint, Paint strokePaint, int width, AlignmentType alignment, float spacingMult,
            float spacingAdd, boolean includePad, EllipsizeMode ellipsize, int ellipsizedWidth) {
        this.source = source;
        this.paint = paint;
        this.strokePaint = strokePaint;
        this.width = width;
        this.alignment = alignment;
        this.spacingMult = spacingMult;
        this.spacingAdd = spacingAdd;
        this.includePad = includePad;
        this.ellipsize = ellipsize;
        this.ellipsizedWidth = ellipsizedWidth;
        // Null and MARQUEE both draw the source unchanged; every other mode wraps it, handing the
        // wrapper this index, ellipsizedWidth and the mode.
        if (ellipsize == null || ellipsize == EllipsizeMode.MARQUEE) {
            text = source;
        } else {
            TextWrapper wrapper = source instanceof EditableSequence ? new QueryTextWrapper(source) : new TextWrapper(source);
            wrapper.tree = this;
            wrapper.cachedLength = ellipsizedWidth;
            wrapper.table = ellipsize;
            text = wrapper;
        }
    }

    /** Measures the source again and breaks it into lines. */
    final void reflow() {
        int length = source.length();
        TextElement[] elements = new TextElement[length];
        SpannableUtils.copyGlyphs(source, 0, length, elements, 0);
        // advances keeps the source length, which getPrimaryHorizontal clamps against.
        advances = new float[length];
        if (length > 0) {
            SpannableUtils.measureGlyphs(paint, elements, 0, length, advances, false);
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        SpannableUtils.adjustFontMetrics(metrics, paint);
        // includePad uses top/bottom instead of ascent/descent; for example, ascent -20, descent 5
        // and spacingMult 1.2 give round(25 * 1.2) = 30 per line, with baseline 20.
        int top = includePad ? metrics.top : metrics.ascent;
        int bottom = includePad ? metrics.bottom : metrics.descent;
        lineHeight = Math.round((bottom - top) * spacingMult + spacingAdd);
        baseline = -top;
        lineCount = 0;
        int start = 0;
        while (true) {
            int end = start;
            // wrap remembers the offset just after the last space or eraser stroke, the preferred
            // break point.
            int wrap = -1;
            float x = 0;
            for (; end < length; end++) {
                TextElement element = elements[end];
                if (element.getChar() == '\n') {
                    // The newline stays at the end of its own line.
                    end++;
                    break;
                }
                boolean gap = element.getChar() == ' ' || element instanceof InkStroke && ((InkStroke) element).eraser;
                // Only a visible non-gap element that overflows breaks, and never the first one on
                // a line, so a line is never empty; zero-advance elements ride along with the
                // element before them. Example: width 100, "ab cd" at 30 each: 'c' would reach
                // 120, wrap is 3, so the line is "ab " and "cd" starts the next line.
                if (!gap && advances[end] > 0 && x + advances[end] > width && end > start) {
                    end = wrap > start ? wrap : end;
                    break;
                }
                x += advances[end];
                if (gap) {
                    wrap = end + 1;
                }
            }
            addLine(start, end);
            // Stops after an empty line or at an end without a newline, so "ab\n" gets a third,
            // empty line and empty text gets one empty line.
            if (end == start || end == length && elements[end - 1].getChar() != '\n') {
                break;
            }
            start = end;
        }
    }

    private void addLine(int start, int end) {
        int line = lineCount++;
        // All four arrays grow together to twice the line count, keeping per-line indexing valid.
        if (starts.length < lineCount + 1) {
            starts = Arrays.copyOf(starts, lineCount * 2);
            lineWidths = Arrays.copyOf(lineWidths, lineCount * 2);
            ellipsisStarts = Arrays.copyOf(ellipsisStarts, lineCount * 2);
            ellipsisCounts = Arrays.copyOf(ellipsisCounts, lineCount * 2);
        }
        starts[line] = start;
        // The end also serves as the next line's start, or as the length sentinel after the last
        // line.
        starts[line + 1] = end;
        lineWidths[line] = advance(start, end);
        ellipsisStarts[line] = 0;
        ellipsisCounts[line] = 0;
        // The callback gives the cut as offsets within the line.
        if (text != source && lineWidths[line] > ellipsizedWidth) {
            SpannableUtils.ellipsize(source.subSequence(start, end), paint, ellipsizedWidth, ellipsize, (cutStart, cutEnd) -> {
                ellipsisStarts[line] = cutStart;
                ellipsisCounts[line] = cutEnd - cutStart;
            });
        }
    }

    private float advance(int start, int end) {
        float x = 0;
        for (int i = start; i < end; i++) {
            x += advances[i];
        }
        return x;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getLineTop(int line) {
        return line * lineHeight;
    }

    public int getLineBottom(int line) {
        return getLineTop(line + 1);
    }

    public int getLineStart(int line) {
        return starts[line];
    }

    /** An offset where a line wraps belongs to the next line. */
    public int getLineForOffset(int offset) {
        int line = 0;
        while (line + 1 < lineCount && starts[line + 1] <= offset) {
            line++;
        }
        return line;
    }

    public int segmentIndex(int offset) {
        return getLineForOffset(offset);
    }

    public int getLineForVertical(int y) {
        // Lines are uniform, so y divides by lineHeight; the result is clamped to valid lines, and
        // max(1, ...) avoids dividing by zero.
        return Math.max(0, Math.min(lineCount - 1, y / Math.max(1, lineHeight)));
    }

    public float getLineLeft(int line) {
        // A line wider than width gets a negative left under centre or opposite alignment.
        float room = width - lineWidths[line];
        return alignment == AlignmentType.ALIGN_CENTER ? room / 2 : alignment == AlignmentType.ALIGN_OPPOSITE ? room : 0;
    }

    public float getPrimaryHorizontal(int offset) {
        int line = getLineForOffset(offset);
        // min keeps an offset at or past the end from reading beyond advances.
        return getLineLeft(line) + advance(starts[line], Math.min(offset, advances.length));
    }

    /** The offset on line closest to x; a wrapped line's end offset belongs to the next line. */
    public int getOffsetForHorizontal(int line, float x) {
        // On non-last lines the final element is excluded, so with a line [0,3) the result stays
        // within 0..2; max keeps an empty line's range from going negative.
        int last = line == lineCount - 1 ? starts[line + 1] : Math.max(starts[line], starts[line + 1] - 1);
        int best = starts[line];
        float position = getLineLeft(line);
        float distance = Math.abs(position - x);
        for (int offset = starts[line]; offset < last; offset++) {
            position += advances[offset];
            if (Math.abs(position - x) < distance) {
                distance = Math.abs(position - x);
                best = offset + 1;
            }
        }
        return best;
    }

    public boolean isRtlCharAt(int offset) {
        return offset < source.length() && LayoutStyles.direction(source.itemAt(offset)) == 1;
    }

    /** Draws each line in runs of equal character styles, with their background colours. */
    public void draw(Canvas canvas) {
        EditableSequence spanned = text instanceof EditableSequence ? (EditableSequence) text : null;
        TextPaint work = new TextPaint();
        for (int line = 0; line < lineCount; line++) {
            int end = starts[line + 1];
            // A trailing newline is neither drawn nor counted in run widths.
            if (end > starts[line] && source.charAt(end - 1) == '\n') {
                end--;
            }
            float x = getLineLeft(line);
            for (int run = starts[line]; run < end; ) {
                // Without spans the line is one run; with spans each run ends where a
                // CharacterStyle starts or stops, so its styles cover the whole run.
                int next = spanned == null ? end : spanned.nextSpanTransition(run, end, CharacterStyle.class);
                // Resetting from the base paint for each run keeps styles from leaking into the
                // next run.
                work.set(paint);
                if (spanned != null) {
                    for (CharacterStyle style : spanned.getSpans(run, next, CharacterStyle.class)) {
                        style.updateDrawState(work);
                    }
                }
                float runWidth = advance(run, next);
                // The background fills the run's full line box before the glyphs, and the
                // foreground colour is restored for them.
                if (work.bgColor != 0) {
                    int color = work.getColor();
                    work.setColor(work.bgColor);
                    canvas.drawRect(x, getLineTop(line), x + runWidth, getLineBottom(line), work);
                    work.setColor(color);
                }
                // Glyphs come from text, so an ellipsized line shows the substituted chars, while
                // widths still come from the source's advances.
                SpannableUtils.drawGlyphs(canvas, text, run, next, x, getLineTop(line) + baseline, work, strokePaint);
                x += runWidth;
                run = next;
            }
        }
    }

    /** Writes the ellipsis of line over the chars start..end of dest (dest[0] is start). */
    public static void fillChars(SpanIndex layout, int start, int end, int line, char[] dest) {
        int cut = layout.starts[line] + layout.ellipsisStarts[line];
        for (int i = Math.max(cut, start); i < Math.min(cut + layout.ellipsisCounts[line], end); i++) {
            dest[i - start] = i == cut ? ellipsis(layout.ellipsize) : '\ufeff';
        }
    }

    public static void fillGlyphSegment(SpanIndex layout, int start, int end, int line, TextElement[] dest, EllipsizeMode mode) {
        int cut = layout.starts[line] + layout.ellipsisStarts[line];
        for (int i = Math.max(cut, start); i < Math.min(cut + layout.ellipsisCounts[line], end); i++) {
            // Same overlap as fillChars, but written as TextChar elements, with the caller's mode
            // choosing the ellipsis char.
            dest[i - start] = new TextChar(i == cut ? ellipsis(mode) : '\ufeff');
        }
    }

    private static char ellipsis(EllipsizeMode mode) {
        // END_SMALL uses the two-dot leader; every other mode, null included, uses the horizontal
        // ellipsis.
        return mode == EllipsizeMode.END_SMALL ? '\u2025' : '\u2026';
    }
}
