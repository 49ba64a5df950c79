/*
 * Shows and, in subclasses, edits a text whose elements are typed characters and handwritten
 * strokes, held in one ChunkGlyphSource buffer. setSprite installs a buffer, hangs the
 * InkTextWatcher on it and rebuilds the TextLayout; edits then come back through handleTextChanged
 * and the other send methods, which redraw and tell up to three TextChangeListeners and the input
 * method's extracted text. Touch, key, long-click and caret blinking are active only when
 * createRenderer returns non-null. Selected strokes can be recognized: the menu action copies the
 * range, a posted runner feeds recognizePending off the main thread, and applyPendingRange later
 * swaps the range for the recognized string. Memo data moves in and out as EditState, and
 * CanvasCodec writes or reads it as a file.
 */
package com.cylazo.inktextedit.editview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextPaint;
import android.text.style.SuggestionSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import unnamed.ActionModeCallback;
import unnamed.AlignmentType;
import unnamed.BackHandler;
import unnamed.BackgroundRunner;
import unnamed.BufferType;
import unnamed.CanvasCodec;
import unnamed.CharStyle;
import unnamed.ChunkGlyphSource;
import unnamed.CloseListener;
import unnamed.CommitListener;
import unnamed.CursorController;
import unnamed.DelayedRedrawHandler;
import unnamed.DensityUtil;
import unnamed.DismissListener;
import unnamed.EditState;
import unnamed.EditUtils;
import unnamed.EditableSprite;
import unnamed.EllipsizeMode;
import unnamed.HandwritingRecognizer;
import unnamed.HistoryState;
import unnamed.HwrConnectionListener;
import unnamed.IndexMapper;
import unnamed.InkClipboard;
import unnamed.InkInputConnection;
import unnamed.InkMessageHandler;
import unnamed.InkStroke;
import unnamed.InkTextLayoutRunner;
import unnamed.InkTextRefresher;
import unnamed.InkTextUpdater;
import unnamed.InkTextWatcher;
import unnamed.InlineErrorPopup;
import unnamed.IntChecker;
import unnamed.ItemView;
import unnamed.LanguageManager;
import unnamed.LanguageSelection;
import unnamed.LayoutObserver;
import unnamed.PenWidthListener;
import unnamed.SavedState;
import unnamed.SelectionController;
import unnamed.SpanCallback;
import unnamed.SpannableUtils;
import unnamed.SpriteRenderer;
import unnamed.StringListener;
import unnamed.SubmenuInterface;
import unnamed.TextBuffer;
import unnamed.TextChangeListener;
import unnamed.TextElement;
import unnamed.TextLayout;
import unnamed.WindowType;

/**
 * Shows an ink text: typed characters and handwritten strokes, laid out line by line by a
 * {@link TextLayout} over a {@link ChunkGlyphSource}. Cursor offsets count elements, so each stroke
 * is one position. Editing (caret, selection, clipboard, input method) is on when
 * {@link #allowsEditing()} says so, as in {@link InkTextEdit}.
 */
public class InkTextView extends View {
	/** Font sizes in sp, by level (the input panel's font size bar keeps the level). */
	public static final float[] textSizes = { 15f, 22.5f, 30f, 37.5f }, textColors = textSizes;
	/** A horizontal gap between strokes, at a line height of 305, at least this wide parts words. */
	private static final float WORD_GAP = 70f;
	/**
	 * Static, so it is shared by every instance; only getLastCutOrCopyTime reads it here.
	 */
	public static long lastCutOrCopyTime;

	public Context context;
	/**
	 * Both names hold the one connection made in the constructor: onCreateInputConnection hands
	 * out the first and sendPrivateCommand uses the second.
	 */
	public InkInputConnection inputConnection, inkInputConnection;
	public Drawable insertionHandle, selectHandleLeft, selectHandleRight;
	/**
	 * Theme resource ids; the insertion handle uses the plain selection handle, and a zero id
	 * turns off the tap handle in onTouchEvent.
	 */
	public int insertionHandleRes, selectHandleLeftRes, selectHandleRightRes, selectHandleRes;
	public int[] tempCoords = new int[2];

	/**
	 * Holds the layout and the watcher as spans; never null after the constructor, because
	 * setSprite is always given a buffer.
	 */
	private ChunkGlyphSource buffer;
	private TextLayout layout;
	/**
	 * -1 means no layout yet, so the first onMeasure always builds one.
	 */
	private int layoutWidth = -1;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint();
	/**
	 * Font size in sp, line spacing, alignment ordinal and ruled-line flag; it is saved with the
	 * instance state and written into memo data.
	 */
	private CharStyle style = new CharStyle();
	private int gravity = Gravity.TOP | Gravity.LEFT;
	private EllipsizeMode ellipsize;
	private boolean singleLine;
	private String hint;
	/**
	 * The fallback width used for layout and capture while getWidth() is 0, such as a view drawn
	 * off screen.
	 */
	private float displayWidth;
	/**
	 * Null in this class; non-null turns on touch editing, key handling, long-click selection and
	 * the blinking caret.
	 */
	private final SpriteRenderer renderer;
	private final InkTextWatcher watcher;
	private final InkClipboard clipboard;
	/** Made when the view is attached, on the UI thread: a view built off it (a memo thumbnail) has no looper. */
	private DelayedRedrawHandler blink;
	private InkMessageHandler messageHandler;
	private Toast toast;
	/**
	 * The uptime the blink cycle counts from; onDraw shows the caret during the first half of each
	 * second after it.
	 */
	private long blinkStart;
	private boolean cursorVisible = true;
	/**
	 * A nesting count: only the outermost endEdit redraws.
	 */
	private int batchEdit;
	private boolean inputShown;
	private boolean touchedBeforeOffset;
	private int inputType = InputType.TYPE_CLASS_TEXT, imeOptions, editMode;
	private String privateImeOptions = "";
	private ExtractedTextRequest extracting;
	private SelectionController selectionController;
	private CursorController insertionController;
	private LayoutObserver positionObserver;
	private ActionMode selectionActionMode;
	private InlineErrorPopup errorPopup;
	/**
	 * Each entry is {start, end[, kind]} in element offsets; null means no search marks.
	 */
	private int[][] searchRanges;
	private int searchIndex;
	/** The range a background recognition will replace, a copy of its items, and its result. */
	private int pendingStart, pendingEnd;
	private ChunkGlyphSource pendingInk;
	private String recognized;
	/**
	 * hwrEnabled becomes true at the first recognition and connects the server once; hwrConnected
	 * is set through setHwrConnected by the connection listener.
	 */
	private boolean hwrEnabled, hwrConnected;

	private CommitListener clearAllListener;
	private CloseListener composeEndListener;
	private DismissListener dispatchTouchListener;
	private IntChecker editorActionListener;
	private StringListener languageListener;
	private SubmenuInterface imeBackListener;
	private BackHandler textImeBackListener;
	private PenWidthListener inputTypeListener;
	private HistoryState softInputListener;
	private IndexMapper textSizeListener;
	/** The panel's, the storage info and the search screen's text watchers, told of each edit. */
	private final TextChangeListener[] textListeners = new TextChangeListener[3];

	public InkTextView(Context context) {
		this(context, null);
	}

	public InkTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Work order matters: the renderer is made before the editing flags are set, the text size is
	 * applied while the buffer is still null (so refreshSprite returns early), and the empty
	 * buffer comes last. createRenderer and allowsEditing run inside the superclass part of
	 * construction, so overrides must not read subclass fields.
	 */
	public InkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray handles = context.obtainStyledAttributes(new int[] { android.R.attr.textSelectHandleLeft,
				android.R.attr.textSelectHandleRight, android.R.attr.textSelectHandle });
		// The indexes follow the order of the attribute array above.
		selectHandleLeftRes = handles.getResourceId(0, 0);
		selectHandleRightRes = handles.getResourceId(1, 0);
		insertionHandleRes = selectHandleRes = handles.getResourceId(2, 0);
		handles.recycle();
		textPaint.setColor(Color.BLACK);
		inkPaint.setStyle(Paint.Style.STROKE);
		inkPaint.setStrokeJoin(Paint.Join.ROUND);
		inkPaint.setStrokeCap(Paint.Cap.ROUND);
		renderer = createRenderer();
		if (allowsEditing()) {
			setFocusableInTouchMode(true);
			setClickable(true);
			setLongClickable(true);
		}
		inputConnection = inkInputConnection = new InkInputConnection(this);
		watcher = new InkTextWatcher(this, (byte) 0);
		clipboard = new InkClipboard(this);
		// Sets the paint size only; no layout is built yet because buffer is still null.
		applyTextSize();
		setSprite(new ChunkGlyphSource(), BufferType.EDITABLE);
	}

	/** Whether the text can be changed here; InkTextEdit says yes. */
	protected boolean allowsEditing() {
		return false;
	}

	/** How touches move the caret; null leaves the text where it is. */
	protected SpriteRenderer createRenderer() {
		return null;
	}

	// ---- the buffer

	public void setSprite(ItemView sprite, BufferType type) {
		// Any other ItemView is wrapped in a new ChunkGlyphSource, so the view always works on its
		// own buffer type.
		ChunkGlyphSource next = sprite instanceof ChunkGlyphSource ? (ChunkGlyphSource) sprite : new ChunkGlyphSource(sprite);
		ChunkGlyphSource old = buffer;
		int oldLength = old == null ? 0 : old.length();
		// Listeners hear that the whole old text (0 elements on the first call) is being replaced
		// by the whole new one.
		sendBeforeTextChange(this, old == null ? next : old, 0, oldLength, next.length());
		if (old != null) {
			// Detaching the old layout and watcher stops the replaced buffer from reporting its
			// edits to this view.
			old.removeSpan(layout);
			old.removeSpan(watcher);
		}
		buffer = next;
		next.setSpan(watcher, 0, next.length(), 0x12 | 100 << 16);
		// Only editing views get a caret, placed at the end, and only when the new buffer has no
		// selection yet.
		if (allowsEditing() && EditUtils.getSelectionStart(next) < 0) {
			EditUtils.setSelection(next, next.length());
		}
		// The layout is rebuilt before listeners hear of the change, so they can measure the new
		// text.
		refreshSprite();
		handleTextChanged(next, 0, oldLength, next.length());
		sendAfterTextChanged(next);
	}

	public ItemView getSprite() {
		return buffer;
	}

	public EditableSprite getEditableSprite() {
		return buffer;
	}

	public ItemView getContent() {
		return buffer;
	}

	public static ChunkGlyphSource getBuffer(InkTextView view) {
		return view.buffer;
	}

	public static ChunkGlyphSource getContent(InkTextView view) {
		return view.buffer;
	}

	public static ChunkGlyphSource getInkText(InkTextView view) {
		return view.buffer;
	}

	public int getSpriteLength() {
		return buffer.length();
	}

	public int getTextLength() {
		return buffer.length();
	}

	public int getContentLength() {
		return buffer.length();
	}

	public int getElementCount() {
		return buffer.length();
	}

	/** The strokes among the elements. */
	public int getInkCount() {
		return getEditState().countInkStrokes();
	}

	/** A plain element buffer of text; null gives an empty one. */
	public static TextBuffer createBuffer(CharSequence text) {
		return new TextBuffer(text == null ? "" : text);
	}

	/** Empties the text and tells the clear-all listener. */
	public void clearBuffer() {
		// The delete reaches the watcher like any edit; the clear-all listener is told afterwards.
		buffer.delete(0, buffer.length());
		if (clearAllListener != null) clearAllListener.onCommit();
	}

	public void resetEditor() {
		clearBuffer();
	}

	// ---- memo data

	/** text as memo data: its elements, the spans over them and the paragraph settings. */
	private static EditState memoOf(ItemView text, CharStyle paragraph) {
		// Only a reference to text is stored as state.buffer, next to its element list.
		EditState state = new EditState();
		state.items = text.getSegments().getElementList();
		state.buffer = text;
		state.paragraph = paragraph;
		return state;
	}

	public EditState getEditState(int start, int end) {
		return memoOf(buffer.subSequence(start, end), style);
	}

	public EditState getEditState() {
		return getEditState(0, buffer.length());
	}

	/** The flag the callers pass changes nothing: the whole text is given either way. */
	public EditState getEditState(boolean complete) {
		return getEditState();
	}

	public EditState getEditData(boolean complete) {
		return getEditState();
	}

	public EditState getInkTextMemo(boolean complete) {
		return getEditState();
	}

	public EditState getContent(boolean complete) {
		return getEditState();
	}

	/** Shows memo data with its spans, ruled lines, spacing and alignment; the text size stays. */
	public void setEditData(EditState state) {
		// The pool holds parallel arrays; entry i is span values[i] over starts[i]..ends[i] with
		// flags lengths[i].
		ChunkGlyphSource next = new ChunkGlyphSource(new TextBuffer(state.items));
		for (int i = 0; i < state.pool.count; i++) {
			next.addSpan(state.pool.values[i], state.pool.starts[i], state.pool.ends[i], state.pool.lengths[i]);
		}
		style.visible = state.paragraph.visible;
		style.lineSpacing = state.paragraph.lineSpacing;
		// An alignment outside the enum's ordinals keeps the current alignment.
		if (state.paragraph.alignment >= 0 && state.paragraph.alignment < AlignmentType.values().length) {
			style.alignment = state.paragraph.alignment;
		}
		setSprite(next, BufferType.EDITABLE);
		// A saved caret past the end is clamped: position 50 in a 20-element text lands at 20. A
		// negative position leaves the selection setSprite chose.
		if (state.cursor.position >= 0) {
			EditUtils.setSelection(buffer, Math.min(state.cursor.position, buffer.length()));
		}
	}

	public static void writeSavedState(ItemView text, String path, CharStyle paragraph) {
		// Creates missing folders; any write error is only printed, so callers cannot tell the
		// file was not written.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(CanvasCodec.encodeCanvas(memoOf(text, paragraph)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The memo data of a saved state file; without the file, a state with no items. */
	public static EditState readSavedState(String path) {
		File file = new File(path);
		// A missing file has length 0 and opening it throws, which ends in an empty EditState.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
			return CanvasCodec.decodeCanvas(data);
		} catch (Exception e) {
			e.printStackTrace();
			return new EditState();
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.selectionStart = getSelectionStart();
		state.selectionEnd = getSelectionEnd();
		state.boolFlag = isFocused();
		// Each save gets a new name from SpannableUtils.nextId.
		state.fileName = "InkTextView" + SpannableUtils.nextId();
		state.spanInfo = buffer;
		state.styles = style;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable parcelable) {
		if (!(parcelable instanceof SavedState)) {
			super.onRestoreInstanceState(parcelable);
			return;
		}
		SavedState state = (SavedState) parcelable;
		super.onRestoreInstanceState(state.getSuperState());
		// The style is restored before the buffer, so setSprite builds the layout with the
		// restored size and alignment.
		if (state.styles != null) {
			style = state.styles;
			applyTextSize();
		}
		if (state.spanInfo != null) setSprite(state.spanInfo, BufferType.EDITABLE);
		// The selection is restored only when both ends fit in the restored text.
		if (state.selectionStart >= 0 && Math.max(state.selectionStart, state.selectionEnd) <= buffer.length()) {
			EditUtils.setSelection(buffer, state.selectionStart, state.selectionEnd);
		}
		if (state.boolFlag) requestFocus();
	}

	// ---- look

	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setTextSize(int unit, float size) {
		// Any unit is turned into pixels and back into sp with scaledDensity, so style.fontSize is
		// always in sp: 45 px at a scaledDensity of 3 is stored as 15.
		float px = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		style.fontSize = px / getResources().getDisplayMetrics().scaledDensity;
		applyTextSize();
	}

	private void applyTextSize() {
		textPaint.setTextSize(style.fontSize * getResources().getDisplayMetrics().scaledDensity);
		refreshSprite();
	}

	/** The space added below each line (the memo format's paragraph.lineSpacing). */
	public float getLineSpacing() {
		return style.lineSpacing;
	}

	public void setLineSpacing(float spacing) {
		style.lineSpacing = spacing;
		refreshSprite();
	}

	/** The level of textSizes nearest the text size. */
	public int getFontSizeLevel() {
		// Ties go to the lower level because of the strict comparison: 26.25 sp is 3.75 from both
		// 22.5 and 30 and gives level 1.
		int level = 0;
		for (int i = 1; i < textSizes.length; i++) {
			if (Math.abs(textSizes[i] - style.fontSize) < Math.abs(textSizes[level] - style.fontSize)) level = i;
		}
		return level;
	}

	/** Moves the font size by delta levels and tells the text size listener the new level. */
	public void adjustLevel(int delta) {
		// The level is clamped, so adjustLevel(1) at level 3 sets level 3 again and still tells
		// the listener.
		int level = Math.max(0, Math.min(textSizes.length - 1, getFontSizeLevel() + delta));
		setTextSize(textSizes[level]);
		if (textSizeListener != null) textSizeListener.map(level);
	}

	/** Strokes are kept at a line height of 305; this is the scale they are drawn at. */
	public float getStrokeRate() {
		Rect bounds = new Rect();
		// The height of one glyph's bounds at the current paint size is the base of the line
		// height.
		textPaint.getTextBounds("\ub97c", 0, 1, bounds);
		float height = bounds.height();
		// The glyph height plus two fractions of it (through DensityUtil.toPixels) gives this
		// text's line height; dividing by 305 scales strokes recorded at that line height to it.
		return (height + DensityUtil.toPixels(height * 0.2571f) + DensityUtil.toPixels(height * 0.1714f)) / 305f;
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	/** Ruled lines under each line. */
	public void setUnderLineMode(boolean on) {
		style.visible = on;
		invalidate();
	}

	public boolean isUnderlineEnabled() {
		return style.visible;
	}

	public void setHint(String hint) {
		this.hint = hint;
		invalidate();
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		// CENTER_HORIZONTAL maps to center and RIGHT to opposite; every other horizontal value,
		// including none, maps to normal.
		style.alignment = (horizontal == Gravity.CENTER_HORIZONTAL ? AlignmentType.ALIGN_CENTER
				: horizontal == Gravity.RIGHT ? AlignmentType.ALIGN_OPPOSITE : AlignmentType.ALIGN_NORMAL).ordinal();
		refreshSprite();
	}

	public void setSingleLine() {
		singleLine = true;
		refreshSprite();
	}

	public void setEllipsize(EllipsizeMode mode) {
		ellipsize = mode;
		refreshSprite();
	}

	public void setIsZeroPaddingEditText(boolean zero) {
		// false leaves the padding as it is.
		if (zero) setPadding(0, 0, 0, 0);
	}

	/** The width to lay the text out in while the view has none of its own. */
	public void setDisplayScreenWidth(float width) {
		displayWidth = width;
		refreshSprite();
	}

	public void setCursorVisible(boolean visible) {
		cursorVisible = visible;
		makeBlink();
		invalidate();
	}

	/** Lays the text out again and redraws it. */
	public void refreshSprite() {
		// buffer is null only while the constructor runs.
		if (buffer == null) return;
		// With neither a width nor a display width, the text is laid out at width 0.
		buildLayout(getWidth() > 0 ? getWidth() : (int) displayWidth);
		requestLayout();
		invalidate();
	}

	private void buildLayout(int width) {
		layoutWidth = width;
		int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		// The previous layout is taken off the buffer before a new one is attached. Single-line
		// text gets a very large width so it is not wrapped to the view.
		buffer.removeSpan(layout);
		layout = new TextLayout(buffer, buffer, textPaint, inkPaint, singleLine ? 0x3fffffff : inner, AlignmentType.values()[style.alignment], 1f,
				style.lineSpacing, false, ellipsize, inner);
	}

	/** The height of all lines. */
	private int textHeight() {
		// Assumes the layout has at least one line.
		return layout.getLineBottom(layout.getLineCount() - 1);
	}

	public void refresh() {
		post(new InkTextRefresher(this));
	}

	public static void runRefresh(InkTextView view) {
		view.refreshSprite();
	}

	public static void runUpdate(InkTextView view) {
		view.refreshSprite();
	}

	public void refreshLayout() {
		refreshSprite();
	}

	public static TextLayout getInkLayout(InkTextView view) {
		return view.layout;
	}

	public static TextLayout getTextLayout(InkTextView view) {
		return view.layout;
	}

	public static void ensureLayout(InkTextView view) {
		view.requestLayout();
	}

	public int getLineHeight() {
		// The bottom of the first line is used as the line pitch for ruled lines and scrollLine.
		return layout.getLineBottom(0);
	}

	/** The top of the line holding offset, in this view. */
	public int getLineY(int offset) {
		return getContentOffsetY(this) + layout.getLineTop(layout.getLineForOffset(offset));
	}

	/** Scrolls the scroll view holding this view, or else this view, by lines. */
	public void scrollLine(int lines) {
		View target = getParent() instanceof ScrollView ? (View) getParent() : this;
		target.scrollBy(0, lines * getLineHeight());
	}

	/** The text drawn on white, at least height high. */
	public Bitmap captureBitmap(int height) {
		// Width and height are kept at least 1 pixel, and the bitmap grows to fit all text when
		// height is smaller.
		int width = Math.max(1, getWidth() > 0 ? getWidth() : (int) displayWidth);
		int content = getPaddingTop() + textHeight() + getPaddingBottom();
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(Math.max(1, height), content), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		draw(canvas);
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		// An unconstrained width uses the display width when one is set.
		if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED && displayWidth > 0) width = (int) displayWidth;
		// The layout is rebuilt only when the width changes, so repeated measures are cheap.
		if (width != layoutWidth) buildLayout(width);
		int height = getPaddingTop() + textHeight() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rebuild is posted instead of run during the layout pass.
		if (w != layoutWidth) post(new InkTextUpdater(this));
	}

	public int getTextPaddingLeft() {
		return getPaddingLeft();
	}

	public int getTextPaddingRight() {
		return getPaddingRight();
	}

	/** Where the layout's x = 0 is in this view. */
	public static int getContentOffsetX(InkTextView view) {
		return view.getPaddingLeft() - view.getScrollX();
	}

	/** Where the layout's y = 0 is in this view, after the vertical gravity. */
	public static int getContentOffsetY(InkTextView view) {
		// Example: a 500 px view with 10 px padding above and below and 200 px of text leaves 280;
		// bottom gravity shifts by 280, center by 140, and text taller than the view is not
		// shifted.
		int room = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()
				- view.textHeight();
		int vertical = view.gravity & Gravity.VERTICAL_GRAVITY_MASK;
		int shift = room <= 0 ? 0 : vertical == Gravity.BOTTOM ? room : vertical == Gravity.CENTER_VERTICAL ? room / 2 : 0;
		return view.getPaddingTop() + shift - view.getScrollY();
	}

	public static int getHorizontalOffset(InkTextView view) {
		return getContentOffsetX(view);
	}

	public static int getVerticalOffset(InkTextView view) {
		return getContentOffsetY(view);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The offsets subtract the scroll, and the canvas given to onDraw already has the scroll
		// applied, so adding it back gives canvas coordinates.
		int left = getContentOffsetX(this) + getScrollX();
		int top = getContentOffsetY(this) + getScrollY();
		int lineHeight = getLineHeight();
		if (style.visible && lineHeight > 0) {
			markPaint.setColor(CanvasCodec.GRID_LINE_COLOR);
			// Ruled lines start one line below the text top and reach at least the view's bottom,
			// so an empty note is lined too.
			int bottom = Math.max(getHeight(), top + textHeight());
			for (int y = top + lineHeight; y <= bottom; y += lineHeight) {
				canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, markPaint);
			}
		}
		canvas.save();
		canvas.translate(left, top);
		if (searchRanges != null) {
			for (int i = 0; i < searchRanges.length; i++) {
				// The current match is drawn stronger than the others.
				markPaint.setColor(i == searchIndex ? 0x99ff9900 : 0x66ffff00);
				highlight(canvas, searchRanges[i][0], searchRanges[i][1]);
			}
		}
		// The ends are ordered because the selection can run backwards.
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		if (start < end) {
			markPaint.setColor(0x6633b5e5);
			highlight(canvas, start, end);
		}
		layout.draw(canvas);
		if (buffer.length() == 0 && hint != null) {
			markPaint.setColor(Color.GRAY);
			markPaint.setTextSize(textPaint.getTextSize());
			canvas.drawText(hint, 0, -textPaint.ascent(), markPaint);
		}
		// The caret shows during the first 500 ms of each second: 1300 ms after blinkStart it is
		// drawn, at 1700 ms it is not.
		if (start == end && shouldBlink(this) && (SystemClock.uptimeMillis() - blinkStart) % 1000 < 500) {
			int line = layout.getLineForOffset(end);
			float x = layout.getPrimaryHorizontal(end);
			markPaint.setColor(textPaint.getColor());
			canvas.drawRect(x, layout.getLineTop(line), x + 2, layout.getLineBottom(line), markPaint);
		}
		canvas.restore();
	}

	/** Fills the lines of start..end with markPaint. */
	private void highlight(Canvas canvas, int start, int end) {
		// end is clamped to the text; an empty or negative range draws nothing.
		end = Math.min(end, buffer.length());
		if (start < 0 || start >= end) return;
		int first = layout.getLineForOffset(start);
		int last = layout.getLineForOffset(end);
		for (int line = first; line <= last; line++) {
			float x0 = line == first ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(line);
			// Lines before the last are filled to the right edge of the content area; the last
			// stops at end's position.
			float x1 = line == last ? layout.getPrimaryHorizontal(end) : getWidth() - getPaddingLeft() - getPaddingRight();
			canvas.drawRect(x0, layout.getLineTop(line), x1, layout.getLineBottom(line), markPaint);
		}
	}

	// ---- search results

	/** Marks each range {start, end[, kind]} of the text; the one at current stands out. */
	public void setEnableSearchResultMode(int[][] ranges, int current) {
		searchRanges = ranges;
		searchIndex = current;
		invalidate();
	}

	public void setDisableSearchResultMode() {
		searchRanges = null;
		invalidate();
	}

	public void nextMatch() {
		// Stays at the last match instead of wrapping; prevMatch likewise stops at the first.
		if (searchRanges != null && searchIndex < searchRanges.length - 1) searchIndex++;
		invalidate();
	}

	public void prevMatch() {
		if (searchIndex > 0) searchIndex--;
		invalidate();
	}

	// ---- selection and caret

	public int getSelectionStart() {
		return EditUtils.getSelectionStart(buffer);
	}

	public int getSelectionEnd() {
		return EditUtils.getSelectionEnd(buffer);
	}

	public int getSelStart() {
		return getSelectionStart();
	}

	public int getSelEnd() {
		return getSelectionEnd();
	}

	public int getCursorStart() {
		return getSelectionStart();
	}

	public int getCursorEnd() {
		return getSelectionEnd();
	}

	public int getCursorOffset() {
		return getSelectionEnd();
	}

	public int getCursorPosition() {
		return getSelectionEnd();
	}

	/** The offset nearest a point of this view. */
	public int getOffsetForPosition(float x, float y) {
		// Converts view coordinates to layout coordinates before asking the layout.
		int line = layout.getLineForVertical((int) y - getContentOffsetY(this));
		return layout.getOffsetForHorizontal(line, x - getContentOffsetX(this));
	}

	public int getClosestOffset(float x, float y) {
		return getOffsetForPosition(x, y);
	}

	public int getOffsetAt(float x, float y) {
		return getOffsetForPosition(x, y);
	}

	public int getCursorIndexAt(float x, float y) {
		return getOffsetForPosition(x, y);
	}

	public static boolean isPositionInText(InkTextView view, float x, float y) {
		float lx = x - getContentOffsetX(view);
		float ly = y - getContentOffsetY(view);
		// x may equal the content width; y must be within the text's height.
		return ly >= 0 && ly < view.textHeight() && lx >= 0
				&& lx <= view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
	}

	public static boolean isPositionVisible(InkTextView view, int x, int y) {
		Rect visible = new Rect();
		return view.getLocalVisibleRect(visible) && visible.contains(x, y);
	}

	public static boolean isOffsetVisible(InkTextView view, int offset) {
		int line = view.layout.getLineForOffset(offset);
		// Tests the bottom of the offset's line, so a line whose top only is on screen counts as
		// not visible.
		return isPositionVisible(view, (int) view.layout.getPrimaryHorizontal(offset) + getContentOffsetX(view),
				view.layout.getLineBottom(line) + getContentOffsetY(view));
	}

	public static void setTouchedBeforeOffset(InkTextView view, boolean before) {
		view.touchedBeforeOffset = before;
	}

	/** Selects the word at the last touch: the run between spaces, line ends and word-gap strokes. */
	public static void selectCurrentWord(InkTextView view) {
		ChunkGlyphSource text = view.buffer;
		// Takes the controller's start index, or the selection start when the controller has none.
		int offset = view.getSelectionController().getStartIndex();
		if (offset < 0) offset = Math.max(0, view.getSelectionStart());
		// Example with "ab cd": offset 3 selects "cd"; with touchedBeforeOffset the scan starts at
		// 2, a space, walks back to 0 and ends at 2, selecting "ab". Empty text gives an empty
		// selection at 0.
		int start = Math.max(0, Math.min(text.length() - 1, offset - (view.touchedBeforeOffset ? 1 : 0)));
		int end = start;
		while (start > 0 && !isGap(text.itemAt(start - 1))) start--;
		while (end < text.length() && !isGap(text.itemAt(end))) end++;
		// When the start is itself a gap, that one element is selected.
		if (start == end && end < text.length()) end++;
		EditUtils.setSelection(text, start, end);
	}

	private static boolean isGap(TextElement element) {
		// Eraser strokes count as word breaks, like spaces and line ends.
		return element.getChar() == ' ' || element.getChar() == '\n' || element instanceof InkStroke && ((InkStroke) element).eraser;
	}

	public SelectionController getSelectionController() {
		// Created on first use and registered once for touch mode changes.
		if (selectionController == null) {
			selectionController = new SelectionController(this);
			getViewTreeObserver().addOnTouchModeChangeListener(selectionController);
		}
		return selectionController;
	}

	public static SelectionController peekSelectionController(InkTextView view) {
		return view.selectionController;
	}

	public static CursorController getInsertionController(InkTextView view) {
		if (view.insertionController == null) {
			view.insertionController = new CursorController(view, (byte) 0);
			view.getViewTreeObserver().addOnTouchModeChangeListener(view.insertionController);
		}
		return view.insertionController;
	}

	public static void hideInsertionHandle(InkTextView view) {
		if (view.insertionController != null) view.insertionController.hideHandle();
	}

	public static LayoutObserver getPositionObserver(InkTextView view) {
		if (view.positionObserver == null) view.positionObserver = new LayoutObserver(view, (byte) 0);
		return view.positionObserver;
	}

	public static LayoutObserver getLayoutObserver(InkTextView view) {
		return getPositionObserver(view);
	}

	public static int getSquaredTouchSlop(InkTextView view) {
		int slop = ViewConfiguration.get(view.context).getScaledTouchSlop();
		return slop * slop;
	}

	public static int getDoubleTapSlopSquare(InkTextView view) {
		int slop = ViewConfiguration.get(view.context).getScaledDoubleTapSlop();
		return slop * slop;
	}

	public static long getLastCutOrCopyTime() {
		return lastCutOrCopyTime;
	}

	public static boolean shouldBlink(InkTextView view) {
		// Needs a renderer, a visible caret setting, focus and a collapsed selection.
		return view.renderer != null && view.cursorVisible && view.isFocused() && view.getSelectionStart() >= 0
				&& view.getSelectionStart() == view.getSelectionEnd();
	}

	private void makeBlink() {
		if (blink == null) return;
		// Drops any pending tick, then restarts the cycle from now with the next tick at half a
		// second.
		blink.removeCallbacks(blink);
		if (shouldBlink(this)) {
			blinkStart = SystemClock.uptimeMillis();
			blink.postAtTime(blink, blinkStart + 500);
		}
	}

	public void invalidateCursor() {
		invalidate();
	}

	// ---- action mode and clipboard

	public static void startSelectionActionMode(InkTextView view) {
		// Starts at most one action mode, and only over a non-empty selection.
		if (view.selectionActionMode == null && view.getSelectionStart() != view.getSelectionEnd()) {
			view.selectionActionMode = view.startActionMode(new ActionModeCallback(view, (byte) 0));
		}
	}

	public static void stopSelectionActionMode(InkTextView view) {
		if (view.selectionActionMode != null) view.selectionActionMode.finish();
	}

	public static void clearSelectionActionMode(InkTextView view) {
		view.selectionActionMode = null;
	}

	public static void onSelectionActionModeStart(InkTextView view) {
		hideInsertionHandle(view);
	}

	public static boolean isSelectionActive(InkTextView view) {
		return view.getSelectionStart() != view.getSelectionEnd();
	}

	public static void onSelectionFinished(InkTextView view) {
		if (view.selectionController != null) view.selectionController.hideHandles();
	}

	/** Only while a recognition waits is the selection kept when the action bar closes. */
	public static boolean isSelectionPreserved(InkTextView view) {
		// pendingEnd is set back to pendingStart when recognition fails or its result is applied.
		return view.pendingEnd > view.pendingStart;
	}

	/** No caller sets a selection callback of its own. */
	public static ActionMode.Callback getCustomSelectionCallback(InkTextView view) {
		return null;
	}

	public static void onActionMenuPopulated() {
	}

	public static void onActionModeCreated() {
	}

	public static void showSuggestions() {
	}

	public static void handleCompletion() {
	}

	@Override
	public boolean performLongClick() {
		// Without a renderer this view takes no part in long-click selection.
		if (renderer == null) return super.performLongClick();
		if (getSelectionStart() == getSelectionEnd()) selectCurrentWord(this);
		startSelectionActionMode(this);
		return true;
	}

	public static boolean canCut(InkTextView view) {
		return view.allowsEditing() && isSelectionActive(view);
	}

	public static boolean canCopy(InkTextView view) {
		return isSelectionActive(view);
	}

	public static boolean canPaste(InkTextView view) {
		// Needs an editable view, a caret and a clip on the system clipboard.
		return view.allowsEditing() && view.getSelectionStart() >= 0
				&& ((ClipboardManager) view.context.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip();
	}

	public boolean isSuggestionsEnabled() {
		return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
				&& (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0;
	}

	public static boolean hasSuggestionAtCursor(InkTextView view) {
		int caret = view.getSelectionEnd();
		return caret >= 0 && view.buffer.getSpans(caret, caret, SuggestionSpan.class).length > 0;
	}

	/** Select all, cut, copy, paste, and recognition of the selected strokes (8192). */
	public boolean onTextContextMenuItem(int id) {
		// Both ends are clamped to 0, so with no selection (-1) paste inserts at the start.
		int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
		int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
		switch (id) {
		case android.R.id.selectAll:
			EditUtils.setSelection(buffer, 0, buffer.length());
			startSelectionActionMode(this);
			return true;
		case android.R.id.cut:
		case android.R.id.copy:
			clipboard.copySelection(buffer.subSequence(start, end), start, end);
			// The text is copied before it is deleted, so cut and copy share the same clipboard
			// path.
			if (id == android.R.id.cut) buffer.delete(start, end);
			stopSelectionActionMode(this);
			return true;
		case android.R.id.paste:
			buffer.replaceRange(start, end, clipboard.readPrimaryClip());
			stopSelectionActionMode(this);
			return true;
		case 8192:
			pendingStart = start;
			pendingEnd = end;
			// A copy of the range is kept, so edits made during recognition do not change the
			// strokes being read.
			pendingInk = buffer.subSequence(start, end);
			post(new BackgroundRunner(this));
			stopSelectionActionMode(this);
			return true;
		}
		return false;
	}

	public boolean handleMenuItem(int id) {
		return onTextContextMenuItem(id);
	}

	public void performContextMenuAction(int id) {
		onTextContextMenuItem(id);
	}

	/** The side paste button of an easy-edit span pastes over its range. */
	public void editSpanRange(int start, int end) {
		buffer.replaceRange(start, end, clipboard.readPrimaryClip());
	}

	public int getResId(String type, String name) {
		return getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getResourceId(String type, String name) {
		return getResId(type, name);
	}

	// ---- handwriting recognition of a selection

	public static Runnable getBackgroundTask(InkTextView view) {
		return view::recognizePending;
	}

	/** Runs off the main thread: hands the copied pending strokes to the recognizer, glyph after glyph. */
	private void recognizePending() {
		// The connection listener is set and the server is connected only once per view.
		if (!hwrEnabled) {
			hwrEnabled = true;
			HandwritingRecognizer.setConnectionListener(new HwrConnectionListener(this));
			HandwritingRecognizer.connectServer();
		}
		HandwritingRecognizer recognizer = HandwritingRecognizer.getInstance(context);
		LanguageSelection language = LanguageManager.getInstance(context).getCurrentSelection();
		recognizer.setConfig(language.language);
		if (languageListener != null) languageListener.onString(language.language.displayName);
		recognizer.clearInk();
		// Elements with the same startTime form one glyph; each new glyph moves the origin by the
		// previous glyph's advance. Example: a first glyph with toolType 100 and penType 20
		// advances 120, so the next glyph's points start 120 to the right.
		float origin = 0, advance = 0;
		long glyph = Long.MIN_VALUE;
		for (int i = 0; i < pendingInk.length(); i++) {
			if (!(pendingInk.itemAt(i) instanceof InkStroke)) continue;
			InkStroke stroke = (InkStroke) pendingInk.itemAt(i);
			if (stroke.startTime != glyph) {
				origin += advance;
				glyph = stroke.startTime;
				advance = stroke.eraser ? stroke.toolType : stroke.toolType + stroke.penType;
			}
			// An eraser stroke still sets its glyph's advance but adds no points.
			if (stroke.eraser) continue;
			// Values are read as x, y pairs; x is shifted by the origin less the stroke's alpha,
			// and an odd last value is ignored.
			for (int p = 0; p + 1 < stroke.sampleTimes.length; p += 2) {
				recognizer.addPoint((short) (origin + stroke.sampleTimes[p] - stroke.alpha), (short) stroke.sampleTimes[p + 1]);
			}
			recognizer.endStroke();
		}
		// A missing connection or a failed recognize sends message 2, no candidate sends message
		// 1, and both end the pending state.
		if (!hwrConnected || recognizer.recognize() != 0) {
			pendingEnd = pendingStart;
			messageHandler.sendEmptyMessage(2);
		} else if (recognizer.getCandidates().isEmpty()) {
			pendingEnd = pendingStart;
			messageHandler.sendEmptyMessage(1);
		} else {
			// Only the first candidate is used; it is applied on the main thread by the posted
			// runner.
			recognized = (String) recognizer.getCandidates().get(0);
			post(new InkTextLayoutRunner(this));
		}
	}

	public static int getPendingStart(InkTextView view) {
		return view.pendingStart;
	}

	public static int getPendingEnd(InkTextView view) {
		return view.pendingEnd;
	}

	/** Puts the recognized text in place of start..end. */
	public static void applyPendingRange(InkTextView view, int start, int end) {
		// The range is replaced only when a result exists and the range still fits the text;
		// either way the pending state ends.
		if (view.recognized != null && end <= view.buffer.length()) {
			view.buffer.replaceRange(start, end, new TextBuffer(view.recognized));
		}
		view.recognized = null;
		view.pendingEnd = view.pendingStart;
	}

	public static void setHwrConnected(InkTextView view, boolean connected) {
		view.hwrConnected = connected;
	}

	public static boolean isHwrEnabled(InkTextView view) {
		return view.hwrEnabled;
	}

	public static void onHwrLost(InkTextView view) {
		view.messageHandler.sendEmptyMessage(2);
	}

	public static Toast getToast(InkTextView view) {
		if (view.toast == null) view.toast = Toast.makeText(view.context, "", Toast.LENGTH_SHORT);
		return view.toast;
	}

	// ---- input

	@Override
	public boolean onCheckIsTextEditor() {
		return allowsEditing();
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo info) {
		// Views that do not allow editing offer no input connection, so no input method attaches.
		if (!allowsEditing()) return null;
		info.inputType = inputType;
		info.imeOptions = imeOptions;
		info.privateImeOptions = privateImeOptions;
		info.initialSelStart = getSelectionStart();
		info.initialSelEnd = getSelectionEnd();
		// A new connection is always handed out unlocked.
		inputConnection.locked = false;
		return inputConnection;
	}

	/** Hands a command of the input panel (see InkInputConnection.performPrivateCommand) to the connection. */
	public void sendPrivateCommand(String action, Bundle data) {
		inkInputConnection.performPrivateCommand(action, data);
	}

	public void sendInputCommand(String action, Bundle data) {
		sendPrivateCommand(action, data);
	}

	/** Commands other than the connection's own reach the view here; none asks for more. */
	public void onPrivateCommand(String action) {
	}

	/** The panel shows: a caret is needed where its strokes go. */
	public void onInputPanelShown() {
		// Strokes from the panel need a caret, so one is put at the end when none exists.
		if (getSelectionStart() < 0) EditUtils.setSelection(buffer, buffer.length());
	}

	public String getInputTypeTag() {
		return privateImeOptions;
	}

	/** What a search text starts with: 0 nothing, 1 a stroke, 2 a character; the view keeps none of it. */
	public void setInputState(int state) {
	}

	/** Word gaps, at a line height of 305, part the strokes into words. */
	public static boolean isWordGap(float gap) {
		// Inclusive: a gap of exactly 70 parts words.
		return gap >= WORD_GAP;
	}

	/** Ends composing: the panel sends its pending strokes, and typed composing text stays as it is. */
	public void finishInput() {
		// The listener is told first, so the panel's strokes arrive before composing ends.
		if (composeEndListener != null) composeEndListener.onClose();
		inputConnection.finishComposingText();
	}

	/** Going from the keyboard to the panel ends the keyboard's composing. */
	public void onInputModeSwitch() {
		inputConnection.finishComposingText();
	}

	/** Whether the panel or the keyboard takes input; the view keeps none of it. */
	public void setPanelInputMode(WindowType mode) {
	}

	public void beginEdit() {
		batchEdit++;
	}

	public void endEdit() {
		// The count is clamped at 0, so an extra endEdit is harmless; only the outermost call
		// redraws.
		if (--batchEdit <= 0) {
			batchEdit = 0;
			invalidate();
		}
	}

	public boolean isBatchEditing() {
		return batchEdit > 0;
	}

	public boolean isInBatchEditMode() {
		return isBatchEditing();
	}

	public boolean extractText(ExtractedTextRequest request, ExtractedText out) {
		// The whole text is sent every time; -1 partial offsets mean the change is not partial.
		out.text = buffer.getText();
		out.startOffset = 0;
		out.partialStartOffset = -1;
		out.partialEndOffset = -1;
		out.selectionStart = getSelectionStart();
		out.selectionEnd = getSelectionEnd();
		return true;
	}

	public void setExtracting(ExtractedTextRequest request) {
		extracting = request;
	}

	public void performEditorAction(int action) {
		if (editorActionListener != null) editorActionListener.check(action);
	}

	public void setImeOptions(int options) {
		imeOptions = options;
	}

	public int getImeAction() {
		return imeOptions & EditorInfo.IME_MASK_ACTION;
	}

	public void setPrivateImeOptions(String options) {
		privateImeOptions = options;
	}

	public void setInputType(int type) {
		inputType = type;
		if (inputTypeListener != null) inputTypeListener.onValueChanged(type);
	}

	public int getEditInputType() {
		return inputType;
	}

	public static int getInputTypeOf(InkTextView view) {
		return view.inputType;
	}

	public static boolean isPasswordType(int type) {
		// Text password, web password and number password variations count; other classes and
		// variations do not.
		int variation = type & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
		return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				|| variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
				|| variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	/** A password input type is shown hidden. */
	public static boolean hasPasswordTransformation(InkTextView view) {
		return isPasswordType(view.inputType);
	}

	/** The search screen's query field: edit mode 3, and the connection knows it by its tag. */
	public void setSearchEditText() {
		editMode = 3;
		setPrivateImeOptions("inputType=inkTextSearchEditText");
	}

	public int getEditMode() {
		return editMode;
	}

	private void showInput() {
		inputShown = true;
		if (softInputListener != null) softInputListener.onShowRequested();
		else ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
	}

	public void toggleSoftInput() {
		// inputShown tracks this view's last request, not the input method's real state.
		if (!inputShown) {
			showInput();
			return;
		}
		inputShown = false;
		if (softInputListener != null) softInputListener.onHideRequested();
		else ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A listener may swallow the down, and with it the rest of the gesture, for example to
		// close a popup first.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dispatchTouchListener != null
				&& dispatchTouchListener.onDismissRequested()) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/** A tap ends composing, puts the caret at the touch and asks for the input. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first so click and long-click detection still see the event; with a renderer
		// every event is then consumed.
		boolean handled = super.onTouchEvent(event);
		if (renderer == null || !isEnabled()) return handled;
		getSelectionController().onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			finishInput();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && selectionActionMode == null) {
			EditUtils.setSelection(buffer, getOffsetForPosition(event.getX(), event.getY()));
			requestFocus();
			// The tap handle needs a window and a handle resource.
			if (getWindowToken() != null && insertionHandleRes != 0) getInsertionController(this).onTap();
			showInput();
		}
		return true;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back is handled on release: the text listener first, then the submenu.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (textImeBackListener != null && textImeBackListener.onBackPressed()) return true;
			if (imeBackListener != null && imeBackListener.hideSubmenu()) return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/** Delete, enter (the editor action on a single line) and typed characters. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (renderer == null) return super.onKeyDown(keyCode, event);
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		// With no selection, keys act at the end of the text.
		if (start < 0) start = end = buffer.length();
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// Delete removes one element before a caret, or the whole selection; at offset 0 it
			// deletes an empty range.
			if (start == end && start > 0) start--;
			buffer.delete(start, end);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER && singleLine) {
			performEditorAction(getImeAction());
			return true;
		}
		// Enter inserts a line break in multi-line text; a key with no character (0) goes to the
		// default handling.
		int c = keyCode == KeyEvent.KEYCODE_ENTER ? '\n' : keyCode == KeyEvent.KEYCODE_SPACE ? ' ' : event.getUnicodeChar();
		if (c == 0) return super.onKeyDown(keyCode, event);
		buffer.replaceRange(start, end, new TextBuffer(String.valueOf((char) c)));
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previous) {
		super.onFocusChanged(focused, direction, previous);
		// Losing focus hides the handle and closes the selection bar.
		if (!focused) {
			hideInsertionHandle(this);
			stopSelectionActionMode(this);
		}
		makeBlink();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Both handlers are made once, on the first attach, so they belong to the UI thread; later
		// attaches only resume the blink.
		if (blink == null) {
			blink = new DelayedRedrawHandler(this);
			messageHandler = new InkMessageHandler(this);
		}
		blink.resume();
		makeBlink();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only pauses the blink; the handler is kept for a later attach.
		blink.pause();
		if (insertionController != null) insertionController.detach();
		if (selectionController != null) selectionController.onDetach();
		stopSelectionActionMode(this);
		super.onDetachedFromWindow();
	}

	/** Shows message under the view in a popup; null takes it away. */
	public void setError(CharSequence message) {
		if (errorPopup != null) errorPopup.dismiss();
		errorPopup = null;
		if (message == null || getWindowToken() == null) return;
		// The message is shown by a new non-editing InkTextView inside the popup.
		InkTextView label = new InkTextView(context);
		label.setSprite(new ChunkGlyphSource(message), BufferType.NORMAL);
		errorPopup = new InlineErrorPopup(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		errorPopup.setAbove(false);
		errorPopup.showAsDropDown(this);
	}

	// ---- edits, told by InkTextWatcher

	public static void sendBeforeTextChange(InkTextView view, ItemView text, int start, int count, int after) {
		for (TextChangeListener l : view.textListeners) {
			if (l != null) l.beforeTextChanged(text, start, count, after);
		}
	}

	public void handleTextChanged(ItemView text, int start, int before, int after) {
		requestLayout();
		invalidate();
		makeBlink();
		for (TextChangeListener l : textListeners) {
			if (l != null) l.onTextChanged(text, start, before, after);
		}
	}

	public void sendAfterTextChanged(EditableSprite text) {
		for (TextChangeListener l : textListeners) {
			if (l != null) l.afterTextChanged(text);
		}
		// An input method that asked for extracted text gets the new text after each edit.
		if (extracting != null) {
			ExtractedText out = new ExtractedText();
			extractText(extracting, out);
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).updateExtractedText(this, extracting.token, out);
		}
	}

	public void sendAccessibilityTextChanged(ItemView before, int start, int removed, int added) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
		event.setFromIndex(start);
		event.setRemovedCount(removed);
		event.setAddedCount(added);
		event.setBeforeText(before == null ? null : before.toString());
		sendAccessibilityEventUnchecked(event);
	}

	/** A move of the selection restarts the caret's blink and redraws. */
	public void spanChange(SpanCallback text, Object span, int oldStart, int newStart, int oldEnd, int newEnd) {
		// Only selection-bound span moves matter here; other spans are ignored.
		if (span == EditUtils.SELECTION_START || span == EditUtils.SELECTION_END) {
			makeBlink();
			invalidate();
		}
	}

	// ---- listeners

	public void setOnClearAllListener(CommitListener listener) {
		clearAllListener = listener;
	}

	public void setOnComposeEndListener(CloseListener listener) {
		composeEndListener = listener;
	}

	public void setOnDispatchTouchEventListener(DismissListener listener) {
		dispatchTouchListener = listener;
	}

	public void setOnEditorActionListener(IntChecker listener) {
		editorActionListener = listener;
	}

	/** Told the recognition language. */
	public void setOnHaasListener(StringListener listener) {
		languageListener = listener;
	}

	public void setOnIMEBackListener(SubmenuInterface listener) {
		imeBackListener = listener;
	}

	public void setOnTextIMEBackListener(BackHandler listener) {
		textImeBackListener = listener;
	}

	public void setOnInpuTypeListener(PenWidthListener listener) {
		inputTypeListener = listener;
	}

	public void setOnShowSoftInputListener(HistoryState listener) {
		softInputListener = listener;
	}

	/** Told the font size level after adjustLevel. */
	public void setOnTextSizeChangeListener(IndexMapper listener) {
		textSizeListener = listener;
	}

	public void setOnPanelEventListener(TextChangeListener listener) {
		// Slot 0 is the panel, 1 the storage info and 2 the search screen; setting a slot again
		// replaces its listener.
		textListeners[0] = listener;
	}

	public void setStorageInfoListener(TextChangeListener listener) {
		textListeners[1] = listener;
	}

	public void setHaasListener(TextChangeListener listener) {
		textListeners[2] = listener;
	}
}
