/*
 * Static helpers for sequences (ItemView) whose elements are either characters or ink strokes,
 * where an element of kind 0 is cast to InkStroke. They cover character search, caret stepping
 * over surrogate pairs and replacement spans, word and sentence boundary flags, substring
 * extraction through one pooled char buffer, ellipsizing, and drawing and measuring runs that mix
 * text with strokes scaled from a reference character's height. They also encode parcelable spans
 * to a ByteBuffer and decode them back. Callers size the buffer with spanDataSize or imageSpanSize
 * before calling writeSpan or writeImageSpan, and readSpan must read fields in the same order. The
 * shared state is the cached buffer guarded by bufferLock, underlinePaint with strokeWidth and
 * accentColor, the scratch tempRect and idCounter.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.TemporaryBuffer;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Annotation;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public final class SpannableUtils 
{
	/**
	 * A one-character CharSequence holding the Unicode object replacement character U+FFFC.
	 */
	public static final CharSequence objectReplacementChar = "\ufffc";
	
	/**
	 * Seeded from the wall clock in milliseconds, so nextId hands out values that begin near the
	 * current time and rise by one per call.
	 */
	private static long idCounter = System.currentTimeMillis();
	
	public static boolean isEmpty(ItemView seq) {
		// A null sequence and a zero-length one both count as empty.
		return seq == null || seq.length() == 0;
	}
	
	public static final Parcelable.Creator CREATOR = new SpanCreator();
	
    /**
     * Packs two ints into a long: high goes into the upper
     * 32 bits, low into the lower 32 bits.
     */
    public static long packInts (int high, int low) { 
    	// Masking low to 32 bits stops a negative low from sign-extending over the high half.
    	// Example: packInts(1, -1) gives 0x00000001FFFFFFFF; unpackHigh returns 1 and unpackLow
    	// returns -1.
    	return (((long)high << 32) | (low & 0xffffffffL));
    }    

    /** Returns the high order bits of argument l */
    public static int unpackHigh(long l) { return (int)(l >>> 32); }
    
    /** Returns the low order bits of argument l */
    public static int unpackLow(long l) { return (int)(l & 0xffffffffL); }
    
	/**
	 * Finds last newline, searching backward. Note that
	 * this does not check any spans. Only "\n" is
	 * looked for.
	 * @param text to search
	 * @param start starting offset (inclusive)
	 * @return offset of newline, or -1
	 */

	public static int findLastNewline(ItemView text, int start) 
	{
		// A negative start returns -1 without scanning.
		if(start < 0) return -1;
		// A start at or past the end is clamped to the last index, so callers may pass length().
		// On empty text this gives -1 and the loop does not run.
		if(start >= text.length()) 
			start = text.length() - 1;
		for(int offset = start; offset >= 0; offset--) {
			if(text.charAt(offset) == '\n') {
				return offset;
			}
		}
		return -1;
	}
	
	/**
	 * Minimal search algorithm to find a single 
	 * character from the beginning of the text:
	 * @param text to search the characetr in
	 * @param c character to search
	 * @return index of the character found or -1
	 */
	public static int indexOf(ItemView text, char c) {
		return indexOf(text, c, 0);
	}
	
	/**
	 * Minimal search algoritm to find a single character
	 * from a specified start offset to end-of-string:
	 * @param text to search the character in
	 * @param c character to search
	 * @param start offset to begin search at
	 * @return index of the character found or -1
	 */
	public static int indexOf(ItemView text, char c, int start) {
		// The search end defaults to the full length of the text.
		return indexOf(text, c, start, text.length());
	}
	
	/**
	 * Minimal search algorithm to find a single character
	 * from a specified start offset, and to a specified
	 * end offset.
	 * @param text to search the character in
	 * @param c character to search
	 * @param start offset to begin search at
	 * @param end offset to end search at
	 * @return index of the character found or -1
	 */
	public static int indexOf(ItemView text, char c, int start, int end) {
		// A negative start is clamped to 0 and a start above length() to length()-1; end is used
		// as given. Example: indexOf("ab\nc", '\n', 0, 4) returns 2.
		if(start < 0) start = 0;
		if(start > text.length()) start = text.length() - 1;
		for(int offset = start; offset < end; offset++) {
			if(text.charAt(offset) == c) {
				return offset;
			}
		}
		return -1;
	}
	
	/**
	 * One Paint shared by both drawGlyphs methods for underlines; each draw first resets its width
	 * and color from strokeWidth and accentColor, so changes to those fields show on the next
	 * draw.
	 */
	private static Paint underlinePaint = new Paint();
	public static int strokeWidth = 4;
	public static int accentColor = Color.rgb(190, 44, 37);

	/**
	 * Moves one UTF-16 unit forward, or two when a high surrogate is followed by a low one. If the
	 * new offset falls strictly inside a ReplacementSpan, it then jumps to that span's end.
	 * Example: in "a" + a surrogate pair + "b", nextCharOffset(seq, 1) returns 3.
	 */
	public static int nextCharOffset(ItemView seq, int off) {
		int len = seq.length();
		// At the end the offset stays put; at len-1 there is no room for a pair, so it returns len
		// without any span check.
		if(off == len) 
			return off;
		if(off == (len - 1)) 
			return len;
		int offset = off;
		char c0 = seq.charAt(offset);
		if(c0 >= Character.MIN_HIGH_SURROGATE && 
			c0 <= Character.MAX_HIGH_SURROGATE) {
			// A high surrogate not followed by a low one advances by a single unit.
			char c1 = seq.charAt(offset + 1);
			if(c1 >= Character.MIN_LOW_SURROGATE &&
				c1 <= Character.MAX_LOW_SURROGATE) {
				offset += 2;
			}
			else offset += 1;
		}
		else offset += 1;
		
		/*
		 * Check if the offset lies withing a replacment span:
		 */
		if(seq instanceof EditableSequence) {
			ReplacementSpan[] spans = (ReplacementSpan[])((EditableSequence)seq).getSpans(
				offset, 
				offset, 
				ReplacementSpan.class);
			for(int i=0; i < spans.length; i++) {
				int start = ((EditableSequence)seq).getSpanStart(spans[i]);
				int end = ((EditableSequence)seq).getSpanEnd(spans[i]);
				
				// Only spans that strictly contain the offset move it. A span starting or ending
				// exactly at the offset leaves it alone. Example: span 4..7 with offset 5 gives 7.
				if(start < offset && end > offset) {
					offset = end;
				}
			}
		}
		return offset;
	}
	
	/**
	 * Mirror of nextCharOffset. Offsets 0 and 1 return 0 without checks. Otherwise it steps back
	 * one unit, or two when a low surrogate at off-1 is preceded by a high surrogate at off-2, and
	 * then snaps to the start of any ReplacementSpan that strictly contains the result.
	 */
	public static int prevCharOffset(ItemView seq, int off) {
		if(off == 0) return off;
		if(off == 1) return 0;
		int offset = off-1;	
		// A low surrogate without a preceding high surrogate leaves offset at off-1, the same as
		// an ordinary character.
		char c0 = seq.charAt(off-1);
		if(c0 >= Character.MIN_LOW_SURROGATE && 
			c0 <= Character.MAX_LOW_SURROGATE) {
			char c1 = seq.charAt(off-2);
			if(c1 >= Character.MIN_HIGH_SURROGATE &&
				c1 <= Character.MAX_HIGH_SURROGATE) {
				offset = off - 2;
			}
		}
		else offset = off - 1;
		
		/*
		 * Check if the offset lies withing a replacment span:
		 */
		if(seq instanceof EditableSequence) {
			ReplacementSpan[] spans = (ReplacementSpan[])((EditableSequence)seq).getSpans(
				offset, 
				offset, 
				ReplacementSpan.class);
			for(int i=0; i < spans.length; i++) {
				int start = ((EditableSequence)seq).getSpanStart(spans[i]);
				int end = ((EditableSequence)seq).getSpanEnd(spans[i]);
				
				if(start < offset && end > offset) {
					offset = start;
				}
			}
		}
		
		return offset;
	}
	
	/**
	 * Reads start, end and flags from the parcel and
	 * attaches the span to the spannable with them.
	 */
	static void setSpanFromParcel(Parcel parcel, Spannable spannable, Object span) {
		// Java evaluates arguments left to right, so the parcel must hold start, end and flags in
		// that order.
		spannable.setSpan(span, parcel.readInt(), parcel.readInt(), parcel.readInt());
	}
	
	/**
	 * Copies chars from st up to en; dest needs en-st free slots starting at pos.
	 */
	public static void copyChars(ItemView seq, int st, int en, char[] dest, int pos) {
		for(int i=st; i < en; i++) {
			dest[pos++] = seq.charAt(i);
		}
	}
	
	private static void copyGlyphChars(ItemView seq, int st, int en, char[] dest, int pos) {
		for(int i=st; i < en; i++) {
			// Takes each element's display char rather than charAt, so measureRun measures what is
			// shown.
			dest[pos++] = seq.elementAt(i).getDisplayChar();
		}
	}
	
	public static void copyGlyphs(ItemView seq, int st, int en, TextElement[] dest, int pos) {
		copyGlyphs(seq, st, en, dest, pos, false);
	}
	/**
	 * When group is false, element references are copied as they are. When group is true, the copy
	 * depends on the source type. A ChunkGlyphSource supplies each glyph through getGlyph(i,
	 * true). A GlyphArraySource or TextBuffer gets a new InkStroke built from each stroke, while
	 * other elements are shared. Any other source copies nothing and leaves dest untouched.
	 */
	public static void copyGlyphs(
		ItemView seq, 
		int st, 
		int en, 
		TextElement[] dest, 
		int pos,
		boolean group) {

		if(! group) {
			for(int i=st; i < en; i++) {
				dest[pos++] = seq.elementAt(i);
			}
		}
		else if((seq instanceof ChunkGlyphSource) && group) {
			for(int i=st; i < en; i++) {
				dest[pos++] = ((ChunkGlyphSource)seq).getGlyph(i, group);
			}
		}
		else if((seq instanceof GlyphArraySource) && group) {
			for(int i=(st); i < en; i++) {
				TextElement el = ((GlyphArraySource)seq).elementAt(i);
				// Kind 0 is an ink stroke
				if(el.getKind() == 0) {
					dest[pos++] = new InkStroke((InkStroke)el);
				}
				else dest[pos++] = el;
			}
		}
		else if((seq instanceof TextBuffer) && group) {
			for(int i=st; i < en; i++) {
				TextElement el = ((TextBuffer)seq).elementAt(i);
				if(el.getKind() == 0) {
					dest[pos++] = new InkStroke((InkStroke)el);
				}
				else dest[pos++] = el;
			}
		}
	}
	
	/*
	 * Flag bits: 0x2000 marks a word start, 0x4000 a sentence
	 * start; 0x1000 is passed through as requested.
	 */
	public static int wordBoundaryFlags(
		ItemView seq, 
		int offset, 
		int offsetFlags) {
		
		// A negative offset yields 0, even if 0x1000 was requested.
		if(offset < 0) return 0;
		int rv = 0;
		if((offsetFlags & 0x1000) != 0) {
			rv |= 0x1000;
		}
		// The boundary scan runs only when a word-start or sentence-start flag is requested.
		if((offsetFlags & (0x2000 | 0x4000)) != 0) {
			/*
			 * Scan back over opening quotations and brackets:
			 */
			int offs = offset;
			// Steps left over opening quotes, apostrophes and opening punctuation, so a word such
			// as ("Hi is judged from before its quote.
			while(offs > 0) {
				char c = seq.charAt(offs-1);
				if(c == '"' || c == '\'' || Character.getType(c) == Character.START_PUNCTUATION) {
					offs--;
				}
				else break;
			}
			// Then skips spaces and tabs only; a newline stops the scan and is tested next.
			int instructure = offs;
			// Unscan horizontal spaces
			while(instructure > 0) {
				char ix = seq.charAt(instructure-1);
				if(ix == 0x20 || ix == 0x09) instructure--;
				else break;
			}
			// A preceding newline, or reaching the start of the text, marks a word start.
			if(instructure > 0) {
				char wx = seq.charAt(instructure-1);
				if(wx == 0x0a) {
					rv |= 0x2000;
				}
			}
			else rv |= 0x2000;
			/*
			 * Sentence boundary only tested if offset was not
			 * beginning of the line
			 */
			if((rv & 0x2000) == 0 && offs != instructure) {
				if((offsetFlags & 0x4000) == 0) {
					rv |= 0x2000;
				}
				else {
					offs = instructure;
					// Skips closing quotes and closing punctuation, so text like end.") still
					// exposes the terminating period.
					while(offs > 0) {
						char c = seq.charAt(offs-1);
						if(c == '"' || c == '\'' || Character.getType(c) == Character.END_PUNCTUATION) {
							offs--;
						}
						else break;
					}
					if(offs > 0) {
						char c = seq.charAt(offs-1);
						if(c == '.' || c == '?' || c == '!') {
							// A dot earlier in the same word marks an abbreviation:
							boolean notSentence = false;
							if(c == '.') {
								// Walks back through letters. Another dot inside the same word
								// marks an abbreviation. Example: "e.g. x" at x finds the dot
								// after e and sets nothing, while "Hi. \"The" at T sets 0x4000.
								int back = offs - 2;
								while(back >= 0) {
									char b = seq.charAt(back);
									if(b == '.') {
										notSentence = true;
										break;
									}
									else if(! Character.isLetter(b)) 
										break;
									back--;
								}
							}
							if(! notSentence) {
								rv |= 0x4000;
							}
						}
					}
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Simple routine to do substring extaction, but where
	 * there might not be an interface defined:
	 */
	public static String substring2(ItemView sequence, int start, int end) {
		// A TextBuffer returns its full string for the whole range, or a bounds-checked substring
		// of it otherwise. ChunkGlyphSource and GlyphArraySource substring themselves. Any other
		// sequence is copied through the pooled buffer.
		String result;
		if(sequence instanceof TextBuffer) {
			TextBuffer atext = (TextBuffer)sequence;
			if(start == 0 && end == atext.elements.length) {
				result = ((TextBuffer)sequence).toString();
			}
			else {
				// Bounds are checked against the element count before substring so that a bad
				// range fails with the same exception type either way.
				if(start < 0 || start > end || end > atext.elements.length) 
					throw new StringIndexOutOfBoundsException();
				result = atext.toString().
					substring(start, end);
			}
		}
		else if(sequence instanceof ChunkGlyphSource) {
			result = ((ChunkGlyphSource)sequence).substring(start, end);
		}
		else if(sequence instanceof GlyphArraySource) {
			result = ((GlyphArraySource)sequence).substring(start, end);
		}
		else {
			// obtainBuffer may return a longer array than requested, so the String is built from
			// an explicit length. The String copies the chars, so recycling the buffer afterward
			// is fine.
			char[] copy = obtainBuffer(end - start);
			copyChars(sequence, start, end, copy, 0);
			result = new String(copy, 0, end - start);
			recycleBuffer(copy);
		}
		return result;
	}
	
	/**
	 * Same dispatch as substring2, but uses toRawString and substringRaw on each source type.
	 */
	public static String substringRaw(ItemView sequence, int start, int end) {
		String result;
		if(sequence instanceof TextBuffer) {
			TextBuffer atext = (TextBuffer)sequence;
			if(start == 0 && end == atext.elements.length) {
				result = ((TextBuffer)sequence).toRawString();
			}
			else {
				if(start < 0 || start > end || end > atext.elements.length) 
					throw new StringIndexOutOfBoundsException();
				result = atext.toRawString().
					substring(start, end);
			}
		}
		else if(sequence instanceof ChunkGlyphSource) {
			result = ((ChunkGlyphSource)sequence).substringRaw(start, end);
		}
		else if(sequence instanceof GlyphArraySource) {
			result = ((GlyphArraySource)sequence).substringRaw(start, end);
		}
		else {
			char[] copy = obtainBuffer(end - start);
			copyChars(sequence, start, end, copy, 0);
			result = new String(copy, 0, end - start);
			recycleBuffer(copy);
		}
		return result;
	}
	
	/**
	 * The lock covers only the hand-off of the single cached array, not its use.
	 */
	private static Object bufferLock = new Object();
	private static char[] cachedBuffer = null;
			
	public static char[] obtainBuffer(int size) {
		char[] buffer;
		synchronized(bufferLock) {
			// Taking the array and setting the cache to null under the lock means two callers
			// never receive the same array.
			buffer = SpannableUtils.cachedBuffer;
			SpannableUtils.cachedBuffer = null;
		}
		
		// If no cached array exists or it is too short, a fresh one sized by
		// ArrayUtils.idealCharCapacity is allocated, so the result may be longer than size.
		if(buffer == null || buffer.length < size) {
			buffer = new char[ArrayUtils.idealCharCapacity(size)];
		}
		return buffer;
	}
	
	public static void recycleBuffer(char[] buffer) {
		// Arrays up to 1000 chars are kept, replacing any array already cached; larger ones are
		// left to the garbage collector. The caller must stop using an array once it has recycled
		// it.
		if(buffer.length <= 1000) {
			synchronized(bufferLock) {
				SpannableUtils.cachedBuffer = buffer;
			}
		}
	}
	
	public static void forEachSpan(
		EditableSequence seq, 
		int start, 
		int end, 
		Class kind, 
		SpanCallback callback) {
		
		// A null kind means all spans, by querying Object.class.
		Object[] spans = seq.getSpans(start, end,
			kind == null ? Object.class : kind);
		for(int i=0; i < spans.length; i++) {
			int ss = seq.getSpanStart(spans[i]);
			int se = seq.getSpanEnd(spans[i]);
			int sf = seq.getSpanFlags(spans[i]);
			// Span bounds are clipped to the range and reported relative to start. Example: span
			// 2..10 with range 5..8 reaches the callback as (0, 3, flags).
			if(ss < start) ss = start;
			if(se > end) se = end;
			callback.onSpan(spans[i], (ss - start) + 0, se - start + 0, sf);
		}
	}
	
	private static String[] emptyStrings = new String[0];
	private static String arabicScript = "Arab";
	private static String hebrewScript = "Hebr";
	
    /**
     * Returns a copy of <code>src</code>; a GlyphArraySource is
     * returned as it is, other spanned sequences are wrapped.
     */
	
	public static ItemView copyOf(ItemView src) {
		// A null source returns null, a GlyphArraySource returns itself, an EditableSequence is
		// wrapped in a SpannedWrapper, and anything else is duplicated. Because the
		// GlyphArraySource test comes first, such a source is returned itself even if it is also
		// an EditableSequence.
		ItemView copy;
		if(src == null) {
			copy = null;
		}
		else if(src instanceof GlyphArraySource) {
			copy = src;
		}
		else if(src instanceof EditableSequence) {
			copy = new SpannedWrapper(src);
		}
		else copy = src.duplicate();
		return copy;
	}
	
	public static ItemView ellipsize(
		ItemView text,
		TextPaint paint,
		float avail,
		EllipsizeMode mode,
		EllipsizeCallback callback) {
		
		// END_SMALL uses the two-dot leader U+2025; every other mode uses the horizontal ellipsis
		// U+2026.
		String ell = (mode == EllipsizeMode.END_SMALL) ? "\u2025" : "\u2026";
		ItemView ellipsized = 
			ellipsizeInternal(text, paint, avail, mode, 
				callback, LayoutStyles.DEFAULT, ell);
		return ellipsized;
	}
	
	/**
	 * Measures the whole line first and returns the text itself if it fits. Otherwise it picks a
	 * removed range [die2, die) for the mode and puts the ellipsis at die2. The rest of the range
	 * is filled with U+FEFF, so the result keeps the source length and every span offset still
	 * lines up. The pooled TextLine is recycled in the finally block on every path.
	 */
	private static ItemView ellipsizeInternal(
		ItemView text,
		TextPaint paint,
		float avail,
		EllipsizeMode mode,
		EllipsizeCallback callback,
		LayoutStyle style,
		String ell) {
		
		int len = text.length();
		TextLine line = TextLine.obtain();
		ItemView ellipsized = null;
		try {
			line.setup(text, 0, text.length(), style);
			float width = 0;
			EditableSequence spannable = text instanceof EditableSequence ?
				(EditableSequence)text : null;
		
			if(spannable != null) {
				int len2 = (0 + (len - 0));
				for(int i=0; i < len2; ) {
					// Measures one run per MetricAffectingSpan transition, with zero-length spans
					// dropped. Example: transitions at 3 and 10 give two measureWithSpans calls
					// with lengths 3 and 7.
					int nt = spannable.nextSpanTransition(
						i, 
						len2, 
						MetricAffectingSpan.class);
					MetricAffectingSpan[] spans = (MetricAffectingSpan[])spannable.
						getSpans(i, nt, MetricAffectingSpan.class);
					spans = (MetricAffectingSpan[])removeEmptySpans(
						spans, 
						spannable, 
						MetricAffectingSpan.class);
					width += line.measureWithSpans(
						paint, spans, nt - i, null);
					i = nt;
				}
			}
			else {
				int wid = (0 + (len - 0));
				width = line.measureRun(paint, wid, null);
			}
		
			// Nothing is removed, so the callback receives (0, 0) and the original object comes
			// back.
			if(width <= avail) {
				if(callback != null)
					callback.onEllipsize(0, 0);
				return text;
			}
			else {
				// Overall, width is wider than 'avail' available pixels:
				avail -= paint.measureText(ell);
				int die = len;
				int die2 = 0;
				// When the ellipsis alone does not fit, die stays len and die2 stays 0. The whole
				// text becomes the removed range, and the later check then inserts no ellipsis,
				// only U+FEFF.
				if(avail < 0) { 
					// Not as if we can do much if the
					// ellipsization string is too long...
				}
				else if(mode == EllipsizeMode.START) {
					// For START, die2 stays 0, so the ellipsis goes at index 0 and the removed
					// range ends at die.
					die = len - line.offsetForWidth(len, false, avail);
					die2 = 0;
				}
				else if(mode == EllipsizeMode.END || 
					mode == EllipsizeMode.END_SMALL) {
					// For END modes, the removed range runs from die2 to the end of the text.
					die2 = line.offsetForWidth(len, true, avail);
					die = len;
				} 
				else {
					// For any other mode, the tail gets at most half the room, and the head gets
					// what the tail actually used subtracted. Example: with 100 px left and a
					// measured suffix of 42 px, the head gets 58 px.
					die = len - line.offsetForWidth(len, false, avail / 2.0f);
					float suf = line.sumWidths(die, len);
					avail = avail - suf;
					die2 = line.offsetForWidth(die, true, avail);
				}
			
				if(callback != null) 
					callback.onEllipsize(die2, die);
			
				/*
				 * Create the replacement chunks + insert character:
				 */
				TextElement[] chunks = line.chunks;
				EditableSequence spannableWrap = text instanceof EditableSequence ?
					(EditableSequence)text : null;
			
				// The ellipsis is written only if some text is kept, and die2 is then advanced so
				// the fill starts after it. Example: len 10, die2 6, die 10 puts the ellipsis at 6
				// and U+FEFF at 7 to 9.
				if(len - (die - die2) > 0) {
					chunks[die2] = new TextChar(ell.charAt(0));
					die2++;
				}
				for(int i=die2; i < die; i++) {
					chunks[i] = new TextChar('\ufeff');
				}
		
				ellipsized = new TextBuffer(chunks, 0, len);
		
				/*
				 * Now transfer spans to new items...
				 */
				if(spannableWrap == null) {
					return ellipsized;
				}
				else {
					// Spans are copied with their original offsets, because forEachSpan reports
					// them relative to 0 over the full length.
					GlyphArraySource wrapper = new GlyphArraySource(ellipsized);
					forEachSpan(
						spannableWrap, 
						0,
						len,
						Object.class, 
						wrapper);
					return wrapper;
				}
			}
		}
		finally {
			TextLine.recycle(line);
		}
	}
	
	/**
	 * Draws glyphs[offset, offset+length). Consecutive text elements are batched into one drawText
	 * call, which is flushed when a stroke arrives and at the end, and x advances by the measured
	 * text width. Strokes that share a startTime form one glyph: only the first advances x by
	 * layer plus (toolType+penType)*scaling, and all of them are offset from that glyph's origin
	 * ax. Eraser strokes draw nothing but advance x and may extend the underline.
	 */
	public static void drawGlyphs(
		Canvas dst, 
		TextElement[] glyphs, 
		int offset, 
		int length, 
		float x, 
		int y, 
		TextPaint attrs, 
		Paint paint) {
		
		Matrix mxx = new Matrix();
		Path path = new Path();
		long lastSt = -1;
		int limit = offset + length;
		
		Rect bounds = new Rect();
		// The reference character's bounds height sets the stroke scale, so ink glyphs follow the
		// paint's text size. top places stroke paths and yPos is the text baseline raised by the
		// bounds bottom.
		attrs.getTextBounds("를", 0, 1, bounds);
		float dpx = bounds.height();
		float dsz = dpx + DensityUtil.toPixels(dpx * 0.2571f) + DensityUtil.toPixels(dpx * 0.1714f);
		float scaling = dsz / 305f;
		float top = y - dpx - DensityUtil.toPixels(dpx * 0.2571f);
		int yPos = y - bounds.bottom;
		mxx.setScale(scaling, scaling);
		
		/*
	     * Underlines need our custom underline painter,
	     * as they have to paint in odd locations.
	     */
	    underlinePaint.setStrokeWidth(SpannableUtils.strokeWidth);
	    underlinePaint.setColor(SpannableUtils.accentColor);
	    float ux = -1;
	    float ax = x;
	    
	    int lastColor = 0;
	    boolean paintLine = attrs.isUnderlineText();
	    String buffer = new String();
	    for(int i=offset; i < limit; i++) {
	    	TextElement gm = glyphs[i];
	    	if(gm.getKind() == 0) {
	    		if(! buffer.isEmpty()) {
	    			dst.drawText(buffer, 0, buffer.length(), x, yPos, attrs);
	    			x += attrs.measureText(buffer, 0, buffer.length());
	    			buffer = "";
    			}
	    		
	    		// A stroke starts a new glyph when its startTime differs from the previous
	    		// stroke's, or after text, because text resets lastSt to -1.
	    		boolean nextGlyph = ((InkStroke)gm).startTime != lastSt ||
	    			lastSt == -1;
	    		if(((InkStroke)gm).startTime != lastSt || lastSt == -1) {
	    			lastSt = ((InkStroke)gm).startTime;
	    		}
	    		
	    		if(((InkStroke)gm).eraser) {
	    			float lx = ux;
	    			if(ux == -1 && paintLine) {
	    				lx = x;
	    			}
	    			// An eraser advances by toolType*scaling. With underlining, the line runs from
	    			// the previous underline end, or from x if there is none, moved right by
	    			// flags*scaling when flags is positive.
	    			ux = x + ((InkStroke)gm).toolType * scaling;
	    			/*
	    			 * Handle the underline of the erased area:
	    			 */
	    			if(paintLine) {
		    	    	if(((InkStroke)gm).flags > 0) 
		    	    		lx += ((InkStroke)gm).flags * scaling;
		    	    	dst.drawLine(lx, yPos, ux, yPos, underlinePaint);
		    	    	x = ux;
	    			}
	    			else {
	    				x = ux;
	    				// Without underlining, x moves but ux is restored, so underline state is
	    				// untouched.
	    				ux = lx;
	    			}
	    			continue;
	    		}
	    		
	    		path.reset();
	    		path.addPath(((InkStroke)gm).path, mxx);

	    		if(nextGlyph) {
	    			float acc = (((InkStroke)gm).toolType + ((InkStroke)gm).penType) * scaling;
	    			ax = x;
    				x += ((InkStroke)gm).layer + acc;
	    		}

	    		// Each stroke is placed at its own layer offset from the glyph origin, not from
	    		// the advanced x.
	    		path.offset(((InkStroke)gm).layer + ax, top);

	    		float w = ((InkStroke)gm).thickness * scaling;
	    		// Hidden strokes are painted opaque white.
	    		int color = (((InkStroke)gm).hidden ? 0xffffffff : ((InkStroke)gm).color);
	    	    paint.setStrokeWidth(w);

	    	    // The color is set only when it differs from the previous stroke's in this call;
	    	    // lastColor starts at 0.
	    	    if(lastColor != color) {
	    	    	paint.setColor(color);
    	    	}
	    	    lastColor = color;

	    	    dst.drawPath(path, paint);

	    	    /*
	    	     * Handle drawing of the line underneath
	    	     * each word:
	    	     */
	    	    boolean dx = false;
	    	    float ox = ux;
	    	    if(paintLine) {
	    	    	dx = true;
	    	    	// Each stroke's underline continues from the previous segment's end, or starts
	    	    	// at the glyph origin if none has been drawn yet, and runs to ax +
	    	    	// toolType*scaling.
	    	    	if(ux == -1) ox = ax;
	    	    }
	    	   	if(dx) {
	    	   		ux = ax + ((InkStroke)gm).toolType * scaling;
	    	   		
	    	   		dst.drawLine(ox, yPos, ux, yPos, 
	    	   			SpannableUtils.underlinePaint);
	    	   	}
	    	}
	    	else {
	    		buffer += glyphs[i].getChar();
	    		lastSt = -1;
	    	}
	    }
	    
	    if(! buffer.isEmpty()) 
	    	dst.drawText(buffer, 0, buffer.length(), x, yPos, attrs);
	}
	
	/**
	 * The same algorithm as the array version, reading elements and chars from an ItemView over
	 * [offset, end).
	 */
	public static void drawGlyphs(
		Canvas dst,
		ItemView glyphs,
		int offset,
		int end,
		float x,
		int y,
		TextPaint attrs, 
		Paint paint) {
		
		Matrix mxx = new Matrix();
		Path path = new Path();
		long lastSt = -1;
		
		Rect bounds = new Rect();
		attrs.getTextBounds("를", 0, 1, bounds);
		float dpx = bounds.height();
		float dsz = dpx + DensityUtil.toPixels(dpx * 0.2571f) + DensityUtil.toPixels(dpx * 0.1714f);
		float scaling = dsz / 305f;
		float top = y - dpx - DensityUtil.toPixels(dpx * 0.2571f);
		int yPos = y - bounds.bottom;
		mxx.setScale(scaling, scaling);
		
		/*
	     * Underlines need our custom underline painter,
	     * as they have to paint in odd locations.
	     */
	    underlinePaint.setStrokeWidth(SpannableUtils.strokeWidth);
	    underlinePaint.setColor(SpannableUtils.accentColor);
	    float ux = -1;
	    float ax = x;
	    
	    int lastColor = 0;
	    boolean paintLine = attrs.isUnderlineText();
	    String buffer = new String();
	    for(int i=offset; i < end; i++) {
	    	TextElement gm = glyphs.elementAt(i);
	    	if(gm.getKind() == 0) {
	    		if(! buffer.isEmpty()) {
	    			dst.drawText(buffer, 0, buffer.length(), x, yPos, attrs);
	    			x += attrs.measureText(buffer, 0, buffer.length());
	    			buffer = "";
    			}
	    		
	    		boolean nextGlyph = ((InkStroke)gm).startTime != lastSt ||
	    			lastSt == -1;
	    		if(((InkStroke)gm).startTime != lastSt || lastSt == -1) {
	    			lastSt = ((InkStroke)gm).startTime;
	    		}
	    		
	    		if(((InkStroke)gm).eraser) {
	    			float lx = ux;
	    			if(ux == -1 && paintLine) {
	    				lx = x;
	    			}
	    			ux = x + ((InkStroke)gm).toolType * scaling;
	    			/*
	    			 * Handle the underline of the erased area:
	    			 */
	    			if(paintLine) {
		    	    	if(((InkStroke)gm).flags > 0) 
		    	    		lx += ((InkStroke)gm).flags * scaling;
		    	    	dst.drawLine(lx, yPos, ux, yPos, underlinePaint);
		    	    	x = ux;
	    			}
	    			else {
	    				x = ux;
	    				ux = lx;
	    			}
	    			continue;
	    		}
	    		
	    		path.reset();
	    		path.addPath(((InkStroke)gm).path, mxx);

	    		if(nextGlyph) {
	    			float acc = (((InkStroke)gm).toolType + ((InkStroke)gm).penType) * scaling;
	    			ax = x;
    				x += ((InkStroke)gm).layer + acc;
	    		}

	    		path.offset(((InkStroke)gm).layer + ax, top);

	    		float w = ((InkStroke)gm).thickness * scaling;
	    		int color = (((InkStroke)gm).hidden ? 0xffffffff : ((InkStroke)gm).color);
	    	    paint.setStrokeWidth(w);

	    	    if(lastColor != color) {
	    	    	paint.setColor(color);
    	    	}
	    	    lastColor = color;

	    	    dst.drawPath(path, paint);

	    	    /*
	    	     * Handle drawing of the line underneath
	    	     * each word:
	    	     */
	    	    boolean dx = false;
	    	    float ox = ux;
	    	    if(paintLine) {
	    	    	dx = true;
	    	    	if(ux == -1) ox = ax;
	    	    }
	    	   	if(dx) {
	    	   		ux = ax + ((InkStroke)gm).toolType * scaling;
	    	   		
	    	   		dst.drawLine(ox, yPos, ux, yPos, 
	    	   			SpannableUtils.underlinePaint);
	    	   	}
	    	}
	    	else {
	    		buffer += glyphs.charAt(i);
	    		lastSt = -1;
	    	}
	    }
	    
	    if(! buffer.isEmpty()) 
	    	dst.drawText(buffer, 0, buffer.length(), x, yPos, attrs);
	}
	
	/**
	 * sampleTimes is read as interleaved x,y ints, with ax subtracted from every x. It needs at
	 * least one pair. Middle points within 4 px in both axes of the last kept point are skipped.
	 * Each kept point adds a quadratic curve whose control point is the previous kept point and
	 * whose end is the midpoint between them, which smooths the line. Example: {0,0, 2,1, 10,0,
	 * 20,0} gives moveTo(0,0), quadTo(0,0,5,0), lineTo(20,0).
	 */
	public static Path createGlyphPath(InkStroke glyph, float ax) {
		int[] times = glyph.sampleTimes;
		Path path = new Path();
		path.reset();
		int lim = times.length;
		int i=0;
		
		float lastX = (float)times[i++] - ax;
		float lastY = (float)times[i++];
		path.moveTo(lastX, lastY);
		
		while(i < lim - 2) {
			/*
			 * Skip points that lie too close to the
			 * previous one:
			 */
			float cx = (float)times[i++] - ax;
			float cy = (float)times[i++];
	    	float padx = Math.abs(cx - lastX);
	    	float pady = Math.abs(cy - lastY);
	    	if(padx < 4.0f && pady < 4.0f) continue;

			float ux = (cx + lastX) / 2.0f;
			float uy = (cy + lastY) / 2.0f;
	    			
			path.quadTo(lastX, lastY, ux, uy);
			lastX = cx;
			lastY = cy;
		}
		// The final pair is excluded from the loop and always joined with a straight line, so the
		// path ends exactly at the last sample.
		path.lineTo((float)times[lim - 2] - ax, (float)times[lim - 1]);
		return path;
	}
	
	/**
	 * Returns the current value and then increments it.
	 */
	public static long nextId() { return idCounter++; }
    
    /**
     * Each char of src becomes a new TextChar in the same slot of dest; dest needs src.length
     * slots.
     */
    public static void fillGlyphs(char[] src, TextElement[] dest) {
    	if(src.length != dest.length)
    		new IndexOutOfBoundsException("src.length != dest.length");
    	int len = src.length;
    	for(int i=0; i < len; i++) 
    		dest[i] = new TextChar(src[i]);
    }
    
    /*
     * Maps a layout alignment to the matching alignment type:
     */
    public static AlignmentType toAlignmentType(Layout.Alignment alignment) {
    	// ALIGN_NORMAL, ALIGN_OPPOSITE and ALIGN_CENTER map by name; any other value, including
    	// null, maps to ALIGN_LEFT.
    	if(alignment == Layout.Alignment.ALIGN_CENTER) 
    		return AlignmentType.ALIGN_CENTER;
    	else if(alignment == Layout.Alignment.ALIGN_NORMAL)
    		return AlignmentType.ALIGN_NORMAL;
    	else if(alignment == Layout.Alignment.ALIGN_OPPOSITE)
    		return AlignmentType.ALIGN_OPPOSITE;
    	else
    		return AlignmentType.ALIGN_LEFT;
    }
    
    /**
     * Remove sticky zero-length spans from the array:
     */
	public static Object[] removeEmptySpans(
		Object[] spans, 
		EditableSequence source, 
		Class kind) {
		// If no span is empty, the input array is returned unchanged with no allocation. At the
		// first empty span, an array of the runtime type kind is allocated so callers can cast it,
		// for example to MetricAffectingSpan[]. The earlier spans are copied in, later non-empty
		// ones are appended, and the result is trimmed to count. Example: [A(0,3), B(3,3), C(3,5)]
		// gives [A, C].
		Object[] copy = null;
		int count = 0;
	
		for(int i = 0; i < spans.length; i++) {
			Object span = spans[i];
			int a = source.getSpanStart(span);
			int b = source.getSpanEnd(span);
		
			if(a == b) {
				if(copy == null) {
					copy = (Object[])Array.newInstance(kind, spans.length - 1);
					System.arraycopy(spans, 0, copy, 0, i);
					count = i;
				}
			}
			else {
				if(copy != null) {
					copy[count++] = span;
				}
			}
		}
		if(copy != null) {
			Object[] result = (Object[])Array.newInstance(kind, count);
			System.arraycopy(copy, 0, result, 0, count);
			return result;
		}
		else return spans;
	}
	 
    /**
     * Checks the first length elements and returns false at the first char at or above 0x0590; all
     * lower chars pass.
     */
    public static boolean isLtrOnly(TextElement[] glyph, int length) {
    	int limit = (0 + (length - + 0)); 
    	for(int i=0; i < limit; i++) {
    		if(((char)glyph[i].getChar()) >= 0x0590)
    			return false;
		}
    	return true;
    }
    
    /**
     * Measure a single substring of simple text.
     */
    public static float measureRun(
    	Paint paint, 
    	ItemView text, 
    	int start,
    	int end,
    	int contextStart,
    	int contextEnd,
		boolean overhang) {
    	// Text width is measured on display chars, with the context range copied into a
    	// TemporaryBuffer so shaping sees neighbours, and the buffer is returned after measuring.
    	// Stroke advances are then added the same way drawGlyphs advances x, so measured and drawn
    	// positions agree.
    	if(text == null) 
			throw new IllegalArgumentException("text cannot be null");
    	
    	float width;
    	Rect bounds = new Rect();
     	paint.getTextBounds("를", 0, 1, bounds);
    	float dpx = bounds.height();
    	float dsz = dpx + DensityUtil.toPixels(dpx * 0.2571f) + DensityUtil.toPixels(dpx * 0.1714f);
    	float scaling = dsz / 305f;
    	
    	char[] chars = TemporaryBuffer.obtain(contextEnd - contextStart);
    	copyGlyphChars(
    		text, 
    		contextStart, 
    		contextEnd, 
    		chars, 
    		0);
    	width = paint.measureText(chars, start - contextStart, end - start);
    	TemporaryBuffer.recycle(chars);
    	
    	long lastId = -1;
    	int limit = (start + (end - start));
    	for(int i=start; i < limit; i++) {
    		TextElement elem = text.elementAt(i);
    		if(elem.getKind() != 0) continue;
    		
    		if(((InkStroke)elem).eraser) {
    			// Eraser strokes only advance by their width
    			width += ((InkStroke)elem).toolType * scaling;
    			lastId = ((InkStroke)elem).startTime;
    		}
    		else {
    			if(((InkStroke)elem).startTime != lastId || lastId == -1) {
        			lastId = ((InkStroke)elem).startTime;
    				float gw = ((((InkStroke)elem).toolType + ((InkStroke)elem).penType) * scaling);
    				width += ((InkStroke)elem).layer + gw;
    			}
    			// With overhang, the last stroke's advance is replaced by its real right edge.
    			// Example: width 37 after an advance of 7 (layer 2, toolType+penType 10, scaling
    			// 0.5), a path right edge of 16 and thickness 4: 30 + (8 + 1) + 2 = 41.
    			if(i == limit - 1 && overhang) {
    				float dw = ((InkStroke)elem).toolType + ((InkStroke)elem).penType;
    				dw *= scaling;
    				// Measure the excess, if needed:
    				float gw = ((InkStroke)elem).layer + dw;
    				float ox = width - gw;
    				((InkStroke)elem).path.computeBounds(tempRect, true);
    				gw = (tempRect.right * scaling) + 
    					(((InkStroke)elem).thickness * scaling / 2f);
    				width = ox + gw + ((InkStroke)elem).layer;
    			}
    		}
    	}
		return width;
    }
    
    /**
     * Measure a single substring of simple text, given by
     * start index and count, optionally filling in widths.
     */
    public static float measureGlyphs(
    	Paint paint, 
    	TextElement[] text, 
    	int start,
    	int count,
    	float[] widths,
		boolean overhang) {
    	if(text == null) 
			throw new IllegalArgumentException("text cannot be null");
    	
    	float width;
    	Rect bounds = new Rect();
     	paint.getTextBounds("를", 0, 1, bounds);
    	float dpx = bounds.height();
    	float dsz = dpx + DensityUtil.toPixels(dpx * 0.2571f) + DensityUtil.toPixels(dpx * 0.1714f);
    	float scaling = dsz / 305f;
    	
    	// Without widths, only the total is computed, with the eraser and overhang handling of
    	// measureRun. toChars converts the whole array, so start and count index the full array.
    	if(widths == null) {
    		width = paint.measureText(toChars(text), start, count);
    	}
    	else {
    		float[] runWidths = new float[count];
    		// Per-char widths land at the same indices as text, so widths must hold at least
    		// start+count entries.
    		paint.getTextWidths(toChars(text), start, count, runWidths);
    		System.arraycopy(runWidths, 0, widths, start, count);
    		width = paint.measureText(toChars(text), start, count);
    	}
    	
    	if(widths != null) {
    		long lastId = -1;
    		int limit = start + count;
    		for(int i = start, j = (start); i < limit; i++, j++) {
    			TextElement elem = text[i];
    			if(elem.getKind() != 0) continue;
    		
    			// In this branch each stroke's width slot is overwritten: the first stroke of a
    			// group gets its full advance and the rest get 0. Erasers get no special width and
    			// overhang is not applied.
    			if(((InkStroke)elem).startTime != lastId || lastId == -1) {
    				lastId = ((InkStroke)elem).startTime;
    				float gw = ((((InkStroke)elem).toolType + ((InkStroke)elem).penType) * scaling);
    				widths[j] = ((InkStroke)elem).layer + gw;
    			}
    			else widths[j] = 0.0f;
				
    			width += widths[j];
    		}
    	}
    	else {
	    	long lastId = -1;
	    	int limit = start + count;
	    	for(int i=start; i < limit; i++) {
	    		TextElement elem = text[i];
	    		if(elem.getKind() != 0) continue;
	    		
	    		if(((InkStroke)elem).eraser) {
	    			// Eraser strokes only advance by their width
	    			width += ((InkStroke)elem).toolType * scaling;
	    			lastId = ((InkStroke)elem).startTime;
	    		}
	    		else {
	    			if(((InkStroke)elem).startTime != lastId || lastId == -1) {
	        			lastId = ((InkStroke)elem).startTime;
        				float gw = ((((InkStroke)elem).toolType + ((InkStroke)elem).penType) * scaling);
        				width += ((InkStroke)elem).layer + gw;
	    			}
	    			if(i == limit - 1 && overhang) {
	    				float dw = ((InkStroke)elem).toolType + ((InkStroke)elem).penType;
	    				dw *= scaling;
	    				// Measure the excess, if needed:
	    				float gw = ((InkStroke)elem).layer + dw;
	    				float ox = width - gw;
	    				((InkStroke)elem).path.computeBounds(tempRect, true);
	    				gw = (tempRect.right * scaling) + 
	    					(((InkStroke)elem).thickness * scaling / 2f);
	    				width = ox + gw + ((InkStroke)elem).layer;
	    			}
	    		}
	    	}
    	}
		return width;
    }
    
    public static char[] toChars(TextElement[] glyphs) {
    	int length = glyphs.length;
    	char[] base = new char[length];
    	for(int i=0; i < length; i++) {
    		// Null elements become spaces so that Paint measuring still gets a char.
    		if(glyphs[i] != null)
    			base[i] = glyphs[i].getDisplayChar();
    		else base[i] = 0x20;
    	}
    	
    	return base;
    }
    
    /**
     * A shared scratch rect that receives each stroke path's bounds during overhang measuring,
     * instead of allocating one per call.
     */
    private static RectF tempRect = new RectF();
    
    /*
     * Code point support:
     */
    
    public static int codePointAt(TextElement[] seq, int i) {
		if (seq == null)
		    throw new NullPointerException("seq == null");

		int len = seq.length;

		if (i < 0 || i >= len) {
		    throw new IndexOutOfBoundsException();
		}

		// A high surrogate followed by a low one combines into one code point. A lone surrogate,
		// or one at the last index, is returned as it is.
		int c1 = (int)(seq[i++].getChar());
		if (i < len) {
		    int c2 = (int)(seq[i].getChar());
		    if (Character.isSurrogatePair((char)c1, (char)c2)) {
				c1 = Character.toCodePoint((char)c1, (char)c2);
		    }
		}
		return c1;
    }
    
    public static void adjustFontMetrics(Paint.FontMetricsInt fm, Paint paint) {
    	int dtop = 0, dbot = 0;
    	// Ascent is negative, so descent minus ascent is the font's full height. Example: ascent
    	// -20 and descent 5 give 25.
    	int top = fm.descent;
    	int bottom = fm.ascent;
    	Rect bounds = new Rect();
    	paint.getTextBounds("를", 0, 1, bounds);
    	float dpx = bounds.height();
    	float dsz = dpx + DensityUtil.toPixels(dpx * 0.2571f) + DensityUtil.toPixels(dpx * 0.1714f);
    	
    	// If the ink glyph height dsz is larger, 60% of the difference widens the top and 40% the
    	// bottom. If it is smaller, the split is 40/60 and the negative values shrink the metrics.
    	// Example: dsz 35 against 25 gives extra 10, so the top grows by toPixels(6) and the
    	// bottom by toPixels(4).
    	float extra = dsz - (top - bottom);
    	if(extra > 0) {
    		dtop = DensityUtil.toPixels(extra * 0.6f);
    		dbot = DensityUtil.toPixels(extra * 0.4f);
    	}
    	else if(extra != 0) {
    		dtop = DensityUtil.toPixels(extra * 0.4f);
    		dbot = DensityUtil.toPixels(extra * 0.6f);
    	}
    	
    	fm.top -= dtop;
		fm.ascent -= dtop;
		fm.descent += dbot;
		fm.bottom += dbot;
    }
    
	/*
	 * Spannable parcelation
	 */
	public static int intSpanSize = 4;
	public static int floatSpanSize = 4;
	
	/**
	 * Returns the number of bytes writeSpan will put for this span. A string costs a 4-byte length
	 * plus its default-charset bytes, and Annotation stores two such strings. Types with no
	 * payload, and unknown ids, return 0.
	 */
	static int spanDataSize(ParcelableSpan span) {
		int siz = 0;
		switch(span.getSpanTypeId()) {
		case 13: // TypefaceSpan
			siz = 4 + ((TypefaceSpan)span).getFamily().getBytes().length;
			break;
		case 1: // AlignmentSpan
			siz = 4 + ((AlignmentSpan)span).getAlignment().name().getBytes().length;
			break;
		case 2: // ForegroundColorSpan
			siz = intSpanSize;
			break;
		case 12: // BackgroundColorSpan
			siz = intSpanSize;
			break;
		case 3: // RelativeSizeSpan
			siz = floatSpanSize;
			break;
		case 4: // ScaleXSpan
			siz = floatSpanSize;
			break;
		case 11: // URLSpan
			siz = 4 + ((URLSpan)span).getURL().getBytes().length;
			break;
		case 7: // StyleSpan
			siz = intSpanSize;
			break;
		case 9: // QuoteSpan
			siz = intSpanSize;
			break;
		case 10: // LeadingMarginSpan
			siz = intSpanSize * 2;
			break;
		case 16: // AbsoluteSizeSpan
			siz = intSpanSize * 2;
			break;
		case 18: // Annotation
			siz =  4 + ((Annotation)span).getKey().getBytes().length +
				4 + ((Annotation)span).getValue().getBytes().length;
			break;
		}
		return siz;
	}
	
	/**
	 * Writes only the payload, not the type id, so the caller must store the id for readSpan. dst
	 * needs at least spanDataSize(span) bytes remaining, or ByteBuffer throws
	 * BufferOverflowException.
	 */
	public static void writeSpan(ByteBuffer dst, ParcelableSpan span) {
		switch(span.getSpanTypeId()) {
		case 13: // TypefaceSpan
			{
				final int len = ((TypefaceSpan)span).getFamily().getBytes().length;
				final byte[] bytes = ((TypefaceSpan)span).getFamily().getBytes();
				dst.putInt(len);
				for(int i=0; i < len; i++) dst.put(bytes[i]);
			}
			break;
		case 1: // AlignmentSpan
			{
				final int len = ((AlignmentSpan)span).getAlignment().
					name().getBytes().length;
				final byte[] bytes = ((AlignmentSpan)span).getAlignment().
					name().getBytes();
				dst.putInt(len);
				for(int i=0; i < len; i++) dst.put(bytes[i]);
			}
			break;
		case 2: // ForegroundColorSpan
			dst.putInt(((ForegroundColorSpan)span).getForegroundColor());
			break;
		case 12: // BackgroundColorSpan
			dst.putInt(((BackgroundColorSpan)span).getBackgroundColor());
			break;
		case 3: // RelativeSizeSpan
			dst.putFloat(((RelativeSizeSpan)span).getSizeChange());
			break;
		case 4: // ScaleXSpan
			dst.putFloat(((ScaleXSpan)span).getScaleX());
			break;
		case 11: // URLSpan
			{
				final int len = ((URLSpan)span).getURL().getBytes().length;
				final byte[] bytes = ((URLSpan)span).getURL().getBytes();
				dst.putInt(len);
				for(int i=0; i < len; i++) dst.put(bytes[i]);
			}
			break;
		case 7: // StyleSpan
			dst.putInt(((StyleSpan)span).getStyle());
			break;
		case 9: // QuoteSpan
			dst.putInt(((QuoteSpan)span).getColor());
			break;
		case 10: // LeadingMarginSpan
			// The first-line margin is written before the rest-lines margin, the order
			// LeadingMarginSpan.Standard takes them back in readSpan.
			dst.putInt(((LeadingMarginSpan)span).getLeadingMargin(true));
			dst.putInt(((LeadingMarginSpan)span).getLeadingMargin(false));
			break;
		case 16: // AbsoluteSizeSpan
			dst.putInt(((AbsoluteSizeSpan)span).getSize());
			// The dip flag is stored as an int; readSpan treats only 1 as true.
			dst.putInt(((AbsoluteSizeSpan)span).getDip() ? 1 : 0);
			break;
		case 18: // Annotation
			{
				int len = ((Annotation)span).getKey().getBytes().length;
				byte[] bytes = ((Annotation)span).getKey().getBytes();
				dst.putInt(len);
				for(int i=0; i < len; i++) dst.put(bytes[i]);
				
				len = ((Annotation)span).getValue().getBytes().length;
				bytes = ((Annotation)span).getValue().getBytes();
				dst.putInt(len);
				for(int i=0; i < len; i++) dst.put(bytes[i]);
			}
			break;
		}
	}

	/**
	 * Rebuilds a span from the caller-supplied id, reading fields in the order writeSpan wrote
	 * them. UnderlineSpan, StrikethroughSpan, SuperscriptSpan and SubscriptSpan carry no payload.
	 * An unknown id returns null without reading any bytes.
	 */
	public static Object readSpan(int id, ByteBuffer src) {
		Object span = null;
		switch(id) {
		case 6: // UnderlineSpan
			span = new UnderlineSpan();
			break;
		case 5: // StrikethroughSpan
			span = new StrikethroughSpan();
			break;
		case 14: // SuperscriptSpan
			span = new SuperscriptSpan();
			break;
		case 15: // SubscriptSpan
			span = new SubscriptSpan();
			break;
		case 13: // TypefaceSpan
			{
				final int len = src.getInt();
				byte[] bytes = new byte[len];
				for(int i=0; i < len; i++) bytes[i] = src.get();
				final String str = new String(bytes);
				span = new TypefaceSpan(str);
			}
			break;
		case 1: // AlignmentSpan
			{
				final int len = src.getInt();
				byte[] bytes = new byte[len];
				for(int i=0; i < len; i++) bytes[i] = src.get();
				final String str = new String(bytes);
				// Matches the written enum name; an unrecognised name falls back to ALIGN_NORMAL.
				if(str.equals("ALIGN_OPPOSITE")) 
					span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
				else if(str.equals("ALIGN_CENTER")) 
					span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
				else if(str.equals("ALIGN_LEFT")) 
					span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_LEFT);
				else if(str.equals("ALIGN_RIGHT")) 
					span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_RIGHT);
				else 
					span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
			}
			break;
		case 2: // ForegroundColorSpan
			span = new ForegroundColorSpan(src.getInt());
			break;
		case 12: // BackgroundColorSpan
			span = new BackgroundColorSpan(src.getInt());
			break;
		case 3: // RelativeSizeSpan
			span = new RelativeSizeSpan(src.getFloat());
			break;
		case 4: // ScaleXSpan
			span = new ScaleXSpan(src.getFloat());
			break;
		case 11: // URLSpan
			{
				final int len = src.getInt();
				byte[] bytes = new byte[len];
				for(int i=0; i < len; i++) bytes[i] = src.get();
				final String str = new String(bytes);
				span = new URLSpan(str);
			}
			break;
		case 7: // StyleSpan
			span = new StyleSpan(src.getInt());
			break;
		case 9: // QuoteSpan
			span = new QuoteSpan(src.getInt());
			break;
		case 10: // LeadingMarginSpan
			// Arguments are evaluated left to right, so the first int read is the first-line
			// margin.
			span = new LeadingMarginSpan.Standard(src.getInt(), src.getInt());
			break;
		case 16: // AbsoluteSizeSpan
			// Separate statements fix the read order: size first, then the dip flag.
			int size = src.getInt();
			boolean in = src.getInt() == 1 ? true : false;
			span = new AbsoluteSizeSpan(size, in);
			break;
		case 18: // Annotation
			{
				int len = src.getInt();
				byte[] bytes = new byte[len];
				for(int i=0; i < len; i++) bytes[i] = src.get();
				final String key = new String(bytes);
				
				len = src.getInt();
				bytes = new byte[len];
				for(int i=0; i < len; i++) bytes[i] = src.get();
				final String value = new String(bytes);
				
				span = new Annotation(key, value);
			}
			break;
		// The layout is alignment, width, height, PNG length, then the PNG bytes, matching
		// writeImageSpan. The bitmap is decoded at width w, and the drawable's bounds are set to
		// 0,0,w,h.
		case 1001: // ImageSpan with bitmap drawable
			int alignment = src.getInt();
			int w = src.getInt();
			int h = src.getInt();
			int len = src.getInt();
			byte[] bytes = new byte[len];
			src.get(bytes, 0, len);
			
			final Bitmap bm = CanvasCodec.decodeScaledBitmap(bytes, w);
			final BitmapDrawable bd = new BitmapDrawable(bm);
			bd.setBounds(0, 0, w, h);
			final ImageSpan image = new ImageSpan(bd, alignment);
			return image;
		}
		return span;
	}
	
	public static void writeImageSpan(ByteBuffer dst, ImageSpan span) {
		// The drawable must be a BitmapDrawable. Width and height are taken from bounds.right and
		// bounds.bottom, which match the decoded size when left and top are 0, as readSpan sets
		// them.
		final BitmapDrawable bd = (BitmapDrawable)span.getDrawable();
		final Rect bounds = bd.getBounds();
		dst.putInt(span.getVerticalAlignment());
		dst.putInt(bounds.right);
		dst.putInt(bounds.bottom);
		final byte[] bytes = CanvasCodec.encodePng(bd.getBitmap());
		dst.putInt(bytes.length);
		dst.put(bytes);
	}
	
	public static int imageSpanSize(ImageSpan span) {
		final BitmapDrawable bd = (BitmapDrawable)span.getDrawable();
		final Bitmap bitmap = bd.getBitmap();
		final Rect bounds = bd.getBounds();
		// A 16-byte header for four ints plus the PNG length. The bitmap is encoded here and again
		// in writeImageSpan, so the buffer size is right only if both encodings have the same
		// length.
		return 4 + 4 + 4 + 4 + CanvasCodec.encodePng(bitmap).length;
	}
       
}
