/*
 * Holds one line of glyph elements for measuring. setup copies the elements from start to limit
 * into reusable arrays. The measure methods fill per-element widths while moving a cursor forward,
 * so they must be called in the order of the runs in the line; offsetForWidth and sumWidths then
 * read those widths. Instances are pooled through obtain and recycle, so each obtained line needs
 * setup before use, and its arrays may be longer than the current line.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;

public final class TextLine {
	ItemView text;
	int start;
	int length;
	
	private int cursor;
	public TextElement[] chunks;
	float[] widths;
	
	int flags;

	boolean isSimple;

	byte[] levels;

	private TextPaint workPaint = new TextPaint();

	private static final Object[] POOL_LOCK = new Object[0];
	/**
	 * Up to three spare instances, guarded by POOL_LOCK; obtain takes the highest non-null slot.
	 */
	private static TextLine[] pool = new TextLine[3];

	private TextLine() {
	}

	public static TextLine obtain() {
		synchronized (POOL_LOCK) {
			for (int i = pool.length - 1; i >= 0; i--) {
				if (pool[i] != null) {
					TextLine tl = pool[i];
					pool[i] = null;
					return tl;
				}
			}
		}
		return new TextLine();
	}

	/**
	 * Lines of 1000 elements or more, or any line when all slots are full, are left to the
	 * collector. It returns null so callers can write tl = recycle(tl).
	 */
	public static TextLine recycle(TextLine tl) {
		tl.text = null;
		// Long lines are not kept in the pool.
		if (tl.length < 1000) {
			synchronized (POOL_LOCK) {
				for (int i = 0; i < pool.length; i++) {
					if (pool[i] == null) {
						pool[i] = tl;
						tl.text = null;
						break;
					}
				}
			}
		}
		return null;
	}

	final void setCursorOffset(int i) {
		// The cursor is kept relative to the line start.
		cursor = i - start;
	}

	public final void setup(ItemView hbstruct, int start, int limit, LayoutStyle style) {
		int linelen;
		
		this.text = hbstruct;
		this.start = start;
		cursor = 0;
		linelen = limit - start;
		length = linelen;

		// The arrays only grow, so after a long line they stay larger than later lines need.
		if (widths == null || widths.length < linelen) {
			widths = new float[ArrayUtils.idealFloatArraySize(linelen)];
		}
		if (chunks == null || chunks.length < linelen) {
			chunks = new TextElement[ArrayUtils.idealReferenceArraySize(linelen)];
		}
		SpannableUtils.copyGlyphs(hbstruct, start, limit, chunks, 0);
		
		if (hbstruct instanceof EditableSequence) {
			// Replace the text covered by a ReplacementSpan with object replacement characters (0xFFFC)
			EditableSequence spstr = (EditableSequence)hbstruct;
			ReplacementSpan[] spans = spstr.getSpans(start, limit, ReplacementSpan.class);
			for (int j = 0; j < spans.length; j++) {
				// Span bounds are clamped to the line. Each covered element becomes a 0xFFFC
				// character, so a replacement span does not measure as its underlying glyphs.
				int s_i = spstr.getSpanStart(spans[j]) - start;
				int e_i = spstr.getSpanEnd(spans[j]) - start;
				if (s_i < 0)
					s_i = 0;
				if (e_i > linelen)
					e_i = linelen;
				for (int k = s_i;k < e_i;k++)
					chunks[k] = new TextChar((char)0xFFFC);
			}
		}
		// Initialize the levels array if needed
		if (!(style == LayoutStyles.STYLE_A || style == LayoutStyles.STYLE_C || style == LayoutStyles.STYLE_E) || !SpannableUtils.isLtrOnly(chunks,linelen)) {
			// Levels are prepared when the style is not A, C or E or the glyphs are not
			// left-to-right only; style.apply runs only for styles other than A to D. isSimple
			// lets measureRun skip levels.
			if (levels == null || levels.length < linelen) {
				levels = new byte[ArrayUtils.idealByteArraySize(linelen)];
			}
			if (!(style == LayoutStyles.STYLE_A || style == LayoutStyles.STYLE_B || style == LayoutStyles.STYLE_C || style == LayoutStyles.STYLE_D))
				style.apply(chunks, linelen);
			flags = 1;
			isSimple = false;
		} else {
			flags = 1;
			isSimple = true;
		}
	}

	public final float measureRun(TextPaint paint, int count, Paint.FontMetricsInt fm) {

		float w = 0;
		int itemStart, itemEnd, runIsRtl;
		int pos;
		if (fm != null)
			paint.getFontMetricsInt(fm);
		if (fm != null) {
			int descent = fm.descent;
			int ascent  = fm.ascent;
			float strHeight;
			Rect bound = new Rect();

			paint.getTextBounds("를", 0, 1, bound);
			strHeight = bound.height();
			// The line metrics are widened from the bounds of one sample glyph. fontHeight is that
			// height plus the two extensions minus the font's own descent-ascent span.
			float descentExt = DensityUtil.roundToInt((float)strHeight * 0.2571f);
			float ascentExt  = DensityUtil.roundToInt((float)strHeight * 0.1714f);
			float fontHeight = strHeight + descentExt + ascentExt - (descent - ascent);
			int resDescentExt = 0;
			int resAscentExt = 0;
			
			// A positive excess is split 60% to top and ascent and 40% to descent and bottom; a
			// negative one is split 40/60. Example: fontHeight 10 lowers top and ascent by 6 and
			// raises descent and bottom by 4.
			if (fontHeight > 0) {
				resDescentExt = DensityUtil.roundToInt ((float)fontHeight * 0.6f);
				resAscentExt  = DensityUtil.roundToInt ((float)fontHeight * 0.4f);
			}
			else if (fontHeight != 0) {
				resDescentExt = DensityUtil.roundToInt((float)fontHeight * 0.4f);
				resAscentExt = DensityUtil.roundToInt((float)fontHeight * 0.6f);
			}
			fm.top -= resDescentExt;
			fm.ascent -= resDescentExt;
			fm.descent += resAscentExt;
			fm.bottom += resAscentExt;
		}

		pos = cursor;
		// The cursor moves before measuring, so widths are filled starting at the old position.
		cursor += count;
		if (isSimple) {
			return SpannableUtils.measureGlyphs(paint, chunks, pos, count, widths, false);
		}
		// Without isSimple, the count is split into runs of equal level, each measured on its own
		// and summed. Example: levels [0, 0, 1, 1, 0] give runs of 2, 2 and 1.
		itemStart = pos;
		runIsRtl = levels[pos];
		pos++;
		for (itemEnd = itemStart + count; ; pos++) {
			if (pos == itemEnd || levels[pos] != runIsRtl) {
				float itemW = 0;
				itemW = SpannableUtils.measureGlyphs(paint, chunks, itemStart, pos - itemStart, widths,false);
				w += itemW;
				if (pos == itemEnd)
					break;
				runIsRtl = levels[pos];
				itemStart = pos;
			}
		}
		return w;
	}

	public final float measureWithSpans(TextPaint startPaint,
			MetricAffectingSpan[] spans, int spanCount, Paint.FontMetricsInt fm) {
		float ret = 0;
		TextPaint workPaint = this.workPaint;
		workPaint.set(startPaint);
		workPaint.baselineShift = 0;
		ReplacementSpan replacement = null;

		// Every span except a ReplacementSpan updates the work paint; if several ReplacementSpans
		// are given, the last one is used.
		for (int j = 0; j < spans.length; j++) {
			MetricAffectingSpan span = spans[j];

			if (span instanceof ReplacementSpan) {
				replacement = (ReplacementSpan) span;
			} else {
				span.updateMeasureState(workPaint);
			}

		}
		if (replacement != null) {
			int width = replacement.getSize(workPaint, text.getText(), start
					+ cursor, start + cursor + spanCount, fm);
			// The whole replacement width goes to its first element and the rest get 0, so
			// sumWidths over the span still equals its width.
			widths[cursor] = width;
			for (int k = cursor + 1, e = cursor + spanCount; k < e; k++) {
				widths[k] = 0;
			}
			cursor += spanCount;
			ret = width;
		} else {
			ret = measureRun(workPaint, spanCount, fm);
		}

		if (fm != null) {
			// A negative baseline shift extends ascent and top; otherwise descent and bottom grow.
			if (workPaint.baselineShift < 0) {
				fm.ascent += workPaint.baselineShift;
				fm.top += workPaint.baselineShift;
			} else {
				fm.descent += workPaint.baselineShift;
				fm.bottom += workPaint.baselineShift;
			}
		}
		return ret;
	}

	public final int offsetForWidth(int start, boolean horiz, float width) {
		int i;

		// Counts elements from the front until one no longer fits, then backs off over trailing
		// spaces. Example: widths [10, 10, 10], start 3 and width 25 stop at i 2 and return 2; if
		// all elements fit, start is returned.
		if (horiz) {
			for (i = 0; i < start; i++) {
				width -= widths[i];
				if (width < 0) {
					break;
				}
			}
			while (i > 0) {
				if (chunks[i - 1].getChar() != 0x20)
					break;
				i--;
			}
		} else {
			// The same rule applies from the end: with widths [10, 10, 10], start 3 and width 25
			// the loop stops at i 0, giving 3 - 0 - 1 = 2 elements.
			for (i = start - 1; i >= 0; i--) {
				width -= widths[i];
				if (width < 0)
					break;
			}
			while (i < start - 1) {
				if (chunks[i + 1].getChar() != 0x20)
					break;
				i++;
			}
			i = start - i - 1;
		}
		return i;
	}

	public final float sumWidths(int off, int limit) {
		// Sums the widths of elements off up to limit, limit excluded.
		float sum = 0;
		float[] widths = this.widths;
		for (int i = off; i < limit; i++) {
			sum += widths[i];
		}
		return sum;
	}
}
