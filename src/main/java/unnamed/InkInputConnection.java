/*
 * Connects an input method to an InkTextView, handling both ordinary text editing and handwriting
 * strokes that arrive as private commands or through commitStrokes. Raw strokes wait in a static
 * list; buildLines scales them to a 305-unit line height, orders them by left edge, splits them
 * into pieces at gaps, orders each piece by right edge and adds spacer strokes. setFinalStrokes
 * writes the result as a composing range tagged by endMarker, and replaceWithStrokes later commits
 * that range. Text composition uses startMarker instead: commitText and setComposingText replace
 * the marked range or the selection. They reuse ink spans from matching replaced text, or from
 * text that deleteSurroundingText has just saved.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.MetaKeyKeyListener;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.cylazo.inktextedit.editview.InkTextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class InkInputConnection extends BaseInputConnection {
    /**
     * Set once by casting the constructor argument, so the View passed in must be an InkTextView
     * or construction throws ClassCastException.
     */
    private final InkTextView view;
    /** When set, commitText and setComposingText are ignored. */
    public boolean locked;

    /**
     * Gap before the stroke computeBreaks is examining; when that stroke starts a new piece
     * without a word gap, it is written into lineOffsets and then reset to 0.
     */
    private float lastGap = 0;
    /**
     * Right limit of the piece being grown in computeBreaks; each stroke either extends it or
     * starts a new piece from its own right limit.
     */
    private float cursorX = 0;
    /**
     * Left limit of the piece being measured, with -1 meaning unset; computeBreaks refills it from
     * the next stroke examined and uses it as the width that overlap percentages are measured
     * against.
     */
    private float lineLeft = -1;
    /**
     * Reused bounds buffer for the first stroke and lineLeft refills in computeBreaks, so those
     * calls allocate nothing.
     */
    private RectF tempBounds = new RectF();
    /**
     * Running x extremes of the current piece in computeSegments; starting at the int extremes
     * lets the first sample replace both, and both are reset after each piece.
     */
    private float maxX = -2147483648;
    private float minX = 2147483647;

    /**
     * Per sorted stroke, set while examining the next stroke when a word-sized gap lies between
     * them; buildLines then inserts a spacer stroke after this one.
     */
    private boolean[] breakBefore;

    /**
     * Per sorted stroke, set when the next stroke starts a new piece without a word gap (small gap
     * or slight overlap); no spacer follows.
     */
    private boolean[] breakAfter;

    /**
     * Left x of the piece each sorted stroke belongs to; every stroke of a piece gets the same
     * value, which sortByRight relies on.
     */
    private short[] lineStarts;

    /**
     * Right x of the piece each sorted stroke belongs to, aligned with lineStarts by position.
     */
    private short[] lineEnds;

    /**
     * Gap stored on the first stroke of a piece, copied into penType by buildLines; zero
     * elsewhere.
     */
    private short[] lineOffsets;

    /**
     * Height of the input area in its own units; 305 divided by this scales incoming coordinates,
     * so the default of 305 means a scale of 1. Only positive values from the input method replace
     * it.
     */
    private short areaHeight;

    /**
     * Read from the inputPanelShown commands; when false, leftMargin is not applied to the first
     * piece.
     */
    private boolean useFirstStrokeLeftMargin;
    /**
     * Left margin of the first stroke, already scaled to the 305-unit height; -2 from the input
     * method resets it to 0, and it is cleared after each commit of strokes.
     */
    private short leftMargin;
    /**
     * Text cut by the last left-side deleteSurroundingText, with its start and length, kept so
     * that restoreRemoved can give its ink back if the next commit types the same characters;
     * start -1 means nothing is saved.
     */
    int removedStart;
    int removedLength;
    EditableSprite removedText;

    /**
     * Sentinel spans compared by identity: startMarker bounds the text composing range and
     * endMarker the stroke composing range, so the two compositions can be found and stripped
     * independently.
     */
    static final Object startMarker = new EmptyPyImplB();
    static final Object endMarker = new EmptyPyImplA();

    /**
     * Created lazily by ensureComposingSpans as a single UnderlineSpan, reused for every
     * composing-text update.
     */
    private Object[] composingSpans;

    /**
     * Created lazily by setFinalStrokes as a single UnderlineSpan that underlines the stroke
     * composition.
     */
    private Object[] finalSpans;

    /**
     * Static, so one timestamp is shared by all instances; updated by every endBatchEdit call.
     */
    private static long lastEditTime = 0;

    /**
     * Raw pending strokes in input-area coordinates, static and so shared by all instances;
     * buildLines reads them without changing the list, and commits or clears empty it.
     */
    private static ArrayList strokes = new ArrayList();

    public InkInputConnection(View view) {

        // Passing true makes BaseInputConnection treat this connection as a full editor.
        super(view, true);

        this.removedStart = -1;
        this.removedLength = 0;
        this.removedText = null;

        this.lastGap = 0;
        this.cursorX = 0;
        this.lineLeft = -1;
        this.tempBounds = new RectF();
        this.maxX = -2147483648;
        this.minX = 2147483647;
        this.areaHeight = 305;
        this.useFirstStrokeLeftMargin = false;
        this.leftMargin = 0;

        this.view = (InkTextView) view;
    }

    /**
     * Ends text composition by removing startMarker and then every span whose flags carry 0x100,
     * the composing bit; walking backward keeps the array valid while spans are removed.
     */
    public static final void stripStartSpans(SpanCallback callback) {
        callback.removeSpan(startMarker);

        Object[] objs = callback.getSpans(0, callback.length(), Object.class);
        if (objs != null) {
            for (int i = objs.length - 1; i >= 0; i--) {
                Object span = objs[i];
                int sp = callback.getSpanFlags(span);
                if ((sp & 0x100) != 0) {
                    callback.removeSpan(span);
                }
            }
        }
    }

    /**
     * Same as stripStartSpans but for the stroke composition: removes endMarker and every span
     * tagged with 0x800 by rewrapSpans.
     */
    private static void stripEndSpans(SpanCallback callback) {
        callback.removeSpan(endMarker);

        Object[] objs = callback.getSpans(0, callback.length(), Object.class);
        if (objs != null) {
            for (int i = objs.length -1; i >= 0; i--) {
                Object span = objs[i];
                int sp = callback.getSpanFlags(span);
                if ((sp & 0x800) != 0) {
                    callback.removeSpan(span);
                }
            }
        }
    }

    /**
     * Tags every span of the chunk as part of the stroke composition, then lays endMarker over the
     * whole chunk with flags 33 (0x21). An old endMarker is removed rather than rewritten so that
     * exactly one remains.
     */
    private static void rewrapSpans(SpanCallback callback) {
        int N = callback.length();
        Object[] objs = callback.getSpans(0, N, Object.class);
        if (objs != null) {
            for (int i = objs.length - 1; i >= 0; i--) {
                Object obj = objs[i];
                if (obj == endMarker) {
                    callback.removeSpan(obj);
                } else {
                    int flags = callback.getSpanFlags(obj);
                    // Rewrites only spans lacking the 0x800 bit or not using point/mark 0x21; e.g.
                    // flags 0x12 become 0x800 | 0x21 = 0x821, keeping all other bits.
                    if ((flags & 0x833) != 0x821) {
                        callback.setSpan(obj,
                                        callback.getSpanStart(obj),
                                        callback.getSpanEnd(obj),
                                        0x800 | (flags & ~0x33) | 0x21);
                    }
                }
            }
        }

        callback.setSpan(endMarker, 0, N, 33);
    }

    /**
     * Start of the text composing range; the callers treat -1 as an absent marker.
     */
    public static int markerStart(SpanCallback callback) {
        return callback.getSpanStart(startMarker);
    }

    public static int markerEnd(SpanCallback callback) {
        return callback.getSpanEnd(startMarker);
    }

    /**
     * Start and end of the stroke composing range, read by replaceWithStrokes and setFinalStrokes
     * before stripEndSpans removes the marker.
     */
    private static int endMarkerStart(SpanCallback callback) {
        return callback.getSpanStart(endMarker);
    }

    public static int endMarkerEnd(SpanCallback callback) {
        return callback.getSpanEnd(endMarker);
    }

    /**
     * Returns null when there is no view; callers that do not check this will fail on a null
     * editable.
     */
    private EditableSprite getEditable2() {
        InkTextView view = this.view;
        if (view != null) {
            return view.getEditableSprite();
        }

        return null;
    }

    /**
     * Batch edits are not tracked or nested; this call does nothing and reports false.
     */
    @Override
    public final boolean beginBatchEdit() {
        return false;
    }

    @Override
    public final boolean endBatchEdit() {
        // Every edit method here ends with this, so lastEditTime reflects the last editing call of
        // any instance.
        lastEditTime = System.currentTimeMillis();
        return false;
    }

    public static long lastEditTime() {
        return lastEditTime;
    }

    /**
     * Clears meta states on both the framework Editable and the view's sprite; returns true only
     * when both exist.
     */
    @Override
    public final boolean clearMetaKeyStates(int states) {
        Editable editable = getEditable();
        if (editable != null) {
            MetaKeyKeyListener.clearMetaKeyState(editable, states);
            EditableSprite sprite = this.view.getEditableSprite();
            if (sprite != null) {
                MetaKeyUtil.clearMetaState(sprite, states);
                return true;
            }
        }

        return false;
    }

    /**
     * The CompletionInfo is not passed on; the view's static handler runs inside a begin/end edit
     * pair.
     */
    @Override
    public final boolean commitCompletion(CompletionInfo c) {
        this.view.beginEdit();
        InkTextView.handleCompletion();
        this.view.endEdit();
        return true;
    }

    @Override
    public final boolean performEditorAction(int editorAction) {
        this.view.performEditorAction(editorAction);
        return true;
    }

    @Override
    public final boolean performContextMenuAction(int id) {
        this.view.beginEdit();
        this.view.performContextMenuAction(id);
        this.view.endEdit();
        return true;
    }

    /**
     * Dispatches on the action name, with most actions accepted under two names. compose parses
     * stroke points and shows them as the stroke composition; delete drops the last pending stroke
     * or sends a delete key; complete commits some or all pending strokes; inputPanelShown reads
     * the margin switch; composeEnd commits everything; the stroke option dialog is forwarded to
     * the view. Every path returns true, including unknown actions.
     */
    @Override
    public final boolean performPrivateCommand(String action, Bundle data) {

        if(!action.equals("compose.sendDrawingPoint.com.sec.android.inputmethod") &&
                !action.equals("compose.sendDrawingPoint.com.cylazo.inktextedit.inputpananel")) {
            if(!action.equals("delete.sendDrawingPoint.com.sec.android.inputmethod") &&
                    !action.equals("delete.sendDrawingPoint.com.cylazo.inktextedit.inputpananel")) {
                if(!action.equals("complete.sendDrawingPoint.com.sec.android.inputmethod") &&
                        !action.equals("complete.sendDrawingPoint.com.cylazo.inktextedit.inputpananel")) {
                    if(!action.equals("inputPanelShown.sendDrawingPoint.com.sec.android.inputmethod") &&
                            !action.equals("inputPanelShown.sendDrawingPoint.com.cylazo.inktextedit.inputpananel")) {
                        // Commits every pending stroke into the endMarker range with no trailing
                        // space, then empties the list and margin.
                        if(action.equals("composeEnd.inktextedit.com.sec.android.inputmethod")) {
                            if(strokes.size() > 0) {
                                this.replaceWithStrokes(this.buildLines(0, 0));
                                clearStrokes();
                                leftMargin = 0;
                            }
                        } else if(action.equals("strokeOptionDialogShown.sendDrawingPoint.com.sec.android.inputmethod")) {
                            this.view.onPrivateCommand(action);
                        }
                    } else {
                        // Both inputPanelShown names read this switch, but only the first name
                        // notifies the view and updates the search state.
                        useFirstStrokeLeftMargin = data.getBoolean("useFirstStrokeLeftMargin.com.sec.android.inputmethod");
                        if(action.equals("inputPanelShown.sendDrawingPoint.com.sec.android.inputmethod")) {
                            this.view.onInputPanelShown();
                            // For a search field, the input state becomes 0 when empty, 1 when the
                            // first element has kind 0 and 2 otherwise.
                            if(this.view.getInputTypeTag().equals("inputType=inkTextSearchEditText")) {
                                if(this.view.getElementCount() <= 0) {
                                    this.view.setInputState(0);
                                } else {
                                    TextElement b = (TextElement)this.view.getContent(false).items.get(0);
                                    if(b.getKind() == 0) {
                                        this.view.setInputState(1);
                                    } else {
                                        this.view.setInputState(2);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Complete: the first strokeCount strokes are committed and any remaining ones
                    // stay composing.
                    int j = data.getInt("strokeCount.com.sec.android.inputmethod");
                    int whiteSpaceWidth = data.getInt("whiteSpaceWidth.com.sec.android.inputmethod");
                    if(strokes.size() > 0) {
                        // Clamped to 0..pending count; e.g. 5 pending and a count of 3 builds
                        // lines from strokes 0..2 with a trailing space of whiteSpaceWidth,
                        // commits them, drops them and shows strokes 3 and 4 as the new
                        // composition.
                        j = Math.max(0, Math.min(j, strokes.size()));
                        if(strokes.size() != j) {
                            this.replaceWithStrokes(this.buildLines(strokes.size() - j, whiteSpaceWidth));
                            removeFirstStrokes(j);
                            leftMargin = 0;
                            setFinalStrokes(this.buildLines(0, 0));
                        } else {
                            this.replaceWithStrokes(this.buildLines(0, 0));
                            clearStrokes();
                            leftMargin = 0;
                        }
                    }
                }
            } else if(strokes.size() > 0) {
                // Delete with strokes pending: the last stroke is removed and the composition is
                // rebuilt from the rest, so one delete undoes one stroke.
                if(strokes != null) {
                    int i;
                    if(strokes.size() > 0) {
                        i = strokes.size() - 1;
                    } else {
                        i = strokes.size();
                    }

                    if(strokes != null && strokes.size() > i && i >= 0) {
                        strokes.remove(i);
                    }
                }

                this.setFinalStrokes(this.buildLines(0, 0));
            } else {
                leftMargin = 0;
                // With no pending strokes, a key-down of KEYCODE_DEL (67) is dispatched to the
                // view, which deletes text; no key-up follows.
                this.view.dispatchKeyEvent(new KeyEvent(0, 67));
            }
        } else {
            // The point data is big-endian (ByteBuffer's default): a short stroke count, then per
            // stroke a short point count, for the first compose name an int x offset, and a short
            // x and short y per point. Truncated data ends the loops early instead of throwing.
            byte[] byteData = data.getByteArray("pointData.com.sec.android.inputmethod");
            ArrayList pointArray = new ArrayList();
            int j;
            if(byteData != null) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(byteData.length);

                byteBuffer.put(byteData);

                byteBuffer.rewind();
                // Fewer than 2 bytes gives a stroke count of 0, so an empty pointArray results and
                // the current composition is left unchanged.
                int strokeLength = byteBuffer.remaining() >= 2 ? byteBuffer.getShort() : 0;
                j = 0;

                for(int i = 0; i < strokeLength; i++) {
                    if(byteBuffer.remaining() < 2) {
                        break;
                    }
                    int pointSize = byteBuffer.getShort();
                    // the compose command carries an x offset per stroke
                    if(action.equals("compose.sendDrawingPoint.com.sec.android.inputmethod")) {
                        if(byteBuffer.remaining() < 4) {
                            break;
                        }
                        j = byteBuffer.getInt();
                    }

                    ArrayList pointList = new ArrayList();
                    for(int k = 0; k < pointSize; k++) {
                        if(byteBuffer.remaining() < 4) {
                            break;
                        }
                        Point p = new Point();
                        // The offset is added to each x; e.g. offset 100 with points (5,7),(6,8)
                        // gives (105,7),(106,8). For the other compose name j stays 0.
                        p.x = byteBuffer.getShort() + j;
                        p.y = byteBuffer.getShort();

                        pointList.add(p);
                    }

                    pointArray.add(pointList);
                }

                byteBuffer.clear();
            } else {
                pointArray = null;
            }

            int penColor;

            // Width is narrowed to short and color is an int color value; both apply to every
            // stroke of this command.
            short penWidth = (short)data.getInt("penThickness.com.sec.android.inputmethod");
            penColor = data.getInt("penColor.com.sec.android.inputmethod");
            j = data.getInt("areaHeight.com.sec.android.inputmethod");
            // The height is tested as a short, so zero, negative or overflowing values keep the
            // previous areaHeight.
            if((short)j > 0) {
                areaHeight = (short)j;
            }
            int strokeLeftMargin = data.getInt("currentStrokeLeftMargin.com.sec.android.inputmethod");
            // -2 clears the margin, positive values are scaled to the 305-unit height, and -1, 0
            // or other negatives keep it; e.g. 60 with areaHeight 610 becomes 30.
            if(strokeLeftMargin == -2) {
                leftMargin = 0;
            } else if(strokeLeftMargin != -1 && strokeLeftMargin > 0) {
                float scale = 305.0F / (float)areaHeight;

                leftMargin = (short)(int)((float)strokeLeftMargin * scale);
            }

            // A compose command replaces all pending strokes rather than appending, then shows the
            // whole set as the stroke composition.
            if(pointArray != null && pointArray.size() > 0) {
                this.clearStrokes();

                for(int i = 0; i < pointArray.size(); i++) {
                    this.addStroke((List)pointArray.get(i), penColor, penWidth);
                }


                this.setFinalStrokes(this.buildLines(0, 0));
                return true;
            }
        }

        return true;
    }

    /**
     * Same as the compose command but takes already-built point lists and a float width, so
     * callers need not encode bytes; empty or null input only updates height and margin.
     */
    public final boolean commitStrokes(ArrayList pointArray, float penWidth, int penColor, int height, int strokeLeftMargin) {
        if ((short) height > 0) {
            areaHeight = ((short) height);
        }
        if (strokeLeftMargin == -2) {
            leftMargin = 0;
        } else if (strokeLeftMargin != -1 && strokeLeftMargin > 0) {
            leftMargin = (short) ((int) (strokeLeftMargin * (305.0f / areaHeight)));
        }

        if (pointArray == null || pointArray.size() <= 0) {
            return true;
        }
        clearStrokes();
        for (int i = 0; i < pointArray.size(); i++) {
            addStroke((List) pointArray.get(i), penColor, penWidth);
        }
        setFinalStrokes(buildLines(0, 0));
        return true;
    }

    /**
     * Appends a stroke built from the points and returns its index, or -1 when the list is null.
     * The points are flattened into sampleTimes as x,y pairs, which computeSegments and buildLines
     * read as coordinates.
     */
    private static int addStroke(List pointList, int color, float width) {
        int strokeId = -1;
        if (strokes != null) {
            strokeId = strokes.size();
            if (strokes != null) {
                ArrayList pointArray = new ArrayList();
                InkStroke stroke = new InkStroke();
                stroke.thickness = (width);
                stroke.color = (color);
                int offsetY = 0;
                int y = 0;
                int x = 0;
                for (int i = 0; i < pointList.size(); i++) {
                    // Only consecutive duplicates are tested; e.g. (1,1),(1,1),(2,2) keeps
                    // [1,1,2,2], while the two-point (1,1),(1,1) becomes [1,1,1,3] so the stroke
                    // stays a visible dot.
                    if (i > 0 && x == ((Point) pointList.get(i)).x && y == ((Point) pointList.get(i)).y) {
                        // repeated points are dropped, except in a two-point stroke, which gets shifted down
                        if (pointList.size() != 2) {
                            continue;
                        }
                        offsetY = 2;
                    }
                    pointArray.add(Integer.valueOf(((Point) pointList.get(i)).x));
                    pointArray.add(Integer.valueOf(((Point) pointList.get(i)).y + offsetY));
                    x = ((Point) pointList.get(i)).x;
                    y = ((Point) pointList.get(i)).y;
                }

                // The path is built after the points are collected, since createGlyphPath reads
                // them from the stroke.
                stroke.sampleTimes = toIntArray(pointArray);

                stroke.path = SpannableUtils.createGlyphPath(stroke, 0.0f);

                if (strokeId >= 0) {
                    strokes.add(strokeId, stroke);
                }

            }
        }
        return strokeId;
    }

    /**
     * Unboxes the Integer list into an int array in iteration order; the loop body is empty
     * because the update clause does the work.
     */
    private static int[] toIntArray(List list){
        int[] ret = new int[list.size()];
        int i = 0;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ret[i++]
                = ((Integer) iterator.next()))
            ;
        return ret;
    }

    private static void clearStrokes() {
        if (strokes != null) {
            strokes.clear();
        }
    }

    /**
     * Removes from the front one at a time; count must not exceed the pending strokes, and the
     * complete command clamps it first.
     */
    private static void removeFirstStrokes(int count) {
        if (strokes != null) {
            for (int i = 0; i < count; i++) {
                strokes.remove(0);
            }
        }
    }

    /**
     * Static views of the shared pending list, usable without an instance.
     */
    public static int strokeCount() {
        return  strokes.size();
    }

    public static boolean hasStrokes() {
        return strokes.size() > 0;
    }

    /**
     * Scales the pending strokes to the line height, splits them into line pieces
     * and adds spacer strokes for margins and whitespace.
     */
    private InkStroke[] buildLines(int excludeLast, int whiteSpaceWidth) {
        // One id shared as endTime by every piece of this build, while startTime ids advance per
        // piece so that pieces can be told apart.
        long clock = SpannableUtils.nextId();
        this.breakBefore = new boolean[(strokes.size() - excludeLast)];
        this.breakAfter = new boolean[(strokes.size() - excludeLast)];
        Arrays.fill(this.breakBefore, false);
        Arrays.fill(this.breakAfter, false);
        this.lineLeft = -1.0f;
        ArrayList glyphs = strokes;
        ArrayList visGlyphs = new ArrayList();
        // e.g. areaHeight 610 gives scale 0.5, so a point at x 200 becomes 100 and a thickness of
        // 8 becomes 4.
        float scale = ((float) 305) / ((float) this.areaHeight);
        Matrix m = new Matrix();
        m.reset();
        m.setScale(scale, scale);
        for (int i = 0; i < glyphs.size() - excludeLast; i++) {
            // Built from each pending stroke in order, stopping excludeLast strokes before the
            // end; strokeId records the original index.
            InkStroke gp = new InkStroke((InkStroke) glyphs.get(i));
            gp.path.transform(m);
            gp.thickness *= scale;
            gp.strokeId = ((short) i);
            int additionalPathInfoLength = gp.sampleTimes.length;
            for (int j = 0; j < additionalPathInfoLength; j++) {
                gp.sampleTimes[j] = (int) (((float) gp.sampleTimes[j]) * scale);
            }
            visGlyphs.add(gp);
        }
        // Order matters: computeBreaks needs left-sorted strokes, computeSegments needs its break
        // flags, and sortByRight needs the lineStarts computed from them.
        visGlyphs = sortByLeft(visGlyphs);
        computeBreaks(visGlyphs);
        computeSegments(visGlyphs);
        visGlyphs = sortByRight(visGlyphs);
        Iterator iterator = visGlyphs.iterator();
        short idx = (short) 0;
        while (iterator.hasNext()) {
            InkStroke gp = (InkStroke) iterator.next();
            // The path is rebuilt relative to the piece's left x, and alpha, style and toolType
            // carry the piece's start, end and width.
            gp.path = SpannableUtils.createGlyphPath(gp, (float) this.lineStarts[idx]);
            gp.createdAt = -1L;
            gp.toolType = ((short) (this.lineEnds[idx] - this.lineStarts[idx]));
            gp.alpha = ((short) this.lineStarts[idx]);
            gp.style = ((short) this.lineEnds[idx]);
            gp.eraser = false;
            gp.smooth = false;
            idx = (short) (idx + 1);
        }
        ArrayList linePieces = new ArrayList();
        long lastOldClock = clock;
        for (int i2 = 0; i2 < visGlyphs.size(); i2++) {
            InkStroke gp2 = (InkStroke) visGlyphs.get(i2);
            gp2.createdAt = -1L;
            gp2.smooth = false;
            gp2.flags = 0;
            gp2.endTime = clock;
            // Strokes of one piece share the current startTime; only a stroke with a break flag
            // advances it, so the next piece gets a new id.
            if (this.breakBefore[i2] || this.breakAfter[i2]) {
                gp2.startTime = lastOldClock;
                lastOldClock = SpannableUtils.nextId();
                gp2.penType = ((short) this.lineOffsets[i2]);
                linePieces.add(gp2);
                // A word gap adds an eraser spacer covering the space from this piece's end to the
                // next piece's start; i2 + 1 exists because breakBefore is set only for a stroke
                // that has a successor.
                if (this.breakBefore[i2]) {
                    InkStroke downStroke = new InkStroke();
                    downStroke.startTime = lastOldClock;
                    downStroke.endTime = clock;
                    lastOldClock = SpannableUtils.nextId();
                    downStroke.flags = 0;
                    downStroke.alpha = (short) ((int) this.lineEnds[i2]);
                    downStroke.style = (short) ((int) this.lineStarts[i2 + 1]);
                    downStroke.toolType = ((short) ((int) (this.lineStarts[i2 + 1] - this.lineEnds[i2])));
                    downStroke.thickness = gp2.thickness;
                    downStroke.color = gp2.color;
                    downStroke.createdAt = -1L;
                    downStroke.eraser = true;
                    downStroke.smooth = false;
                    downStroke.strokeId = ((short) -1);
                    downStroke.sampleTimes = new int[2];
                    downStroke.sampleTimes[0] = downStroke.alpha;
                    downStroke.sampleTimes[1] = 0;
                    linePieces.add(downStroke);
                }
            } else {
                gp2.startTime = lastOldClock;
                gp2.penType = ((short) this.lineOffsets[i2]);
                linePieces.add(gp2);
            }
        }
        // With the margin switch on and a positive margin, a word-sized margin becomes a leading
        // spacer of that width; a smaller one is stored only as flags on the first piece.
        if (!(this.lineStarts.length == 0 || this.leftMargin <= (short) 0 || !this.useFirstStrokeLeftMargin)) {
            if (InkTextView.isWordGap((float) this.leftMargin)) {
                InkStroke nStroke = new InkStroke();
                nStroke.createdAt = -1L;
                nStroke.endTime = clock;
                nStroke.startTime = SpannableUtils.nextId();
                // The spacer starts at 0 when the first piece starts right of 0, otherwise
                // leftMargin before that start.
                nStroke.alpha = (short) (this.lineStarts[0] > (short) 0 ? 0 : this.lineStarts[0] - this.leftMargin);
                nStroke.flags =  this.leftMargin;
                nStroke.style = ((short) (nStroke.alpha + this.leftMargin));
                nStroke.toolType = ((short) (nStroke.style - nStroke.alpha));
                nStroke.thickness = (float) 12;
                nStroke.color = -16777216;
                nStroke.eraser = true;
                nStroke.smooth = false;
                nStroke.strokeId = ((short) -1);
                nStroke.sampleTimes = new int[2];
                nStroke.sampleTimes[0] = nStroke.alpha;
                nStroke.sampleTimes[1] = 0;
                linePieces.add(0, nStroke);
            } else {
                ((InkStroke) linePieces.get(0)).flags =  this.leftMargin;
            }
        }
        // Adds a trailing spacer whose width is the scaled space width minus the last piece's
        // thickness, since (t/2 + 1) + (t/2 - 1) = t.
        if (whiteSpaceWidth > 0 && linePieces.size() > 0) {
            InkStroke nStroke = new InkStroke();
            nStroke.endTime = clock;
            nStroke.alpha = ((InkStroke) linePieces.get(linePieces.size() - 1)).style;
            nStroke.startTime = SpannableUtils.nextId();
            nStroke.createdAt = -1L;
            float lastXStroke = (float) nStroke.alpha;
            float spaceWidth = ((305.0f / ((float) this.areaHeight)) * whiteSpaceWidth);
            float lastStrokeWidth = ((InkStroke) linePieces.get(linePieces.size() - 1)).thickness;
            // e.g. areaHeight 305, whiteSpaceWidth 40, last thickness 6 and end 100 give style
            // (int)(40 - 6 + 100) = 134 and toolType 34.
            nStroke.style = ((short) ((int)(spaceWidth - ((lastStrokeWidth / 2.0f) + 1.0f + (lastStrokeWidth / 2.0f - 1.0f)) + lastXStroke)));
            nStroke.toolType = ((short) (nStroke.style - nStroke.alpha));
            nStroke.thickness = (float) 12;
            nStroke.color = -16777216;
            nStroke.eraser = true;
            nStroke.smooth = false;
            nStroke.flags = 0;
            nStroke.strokeId = -1;
            nStroke.sampleTimes = new int[2];
            nStroke.sampleTimes[0] = nStroke.alpha;
            nStroke.sampleTimes[1] = 0;
            linePieces.add(nStroke);
        }
        // Skipped when the list ends with a spacer; otherwise the walk stops at the first
        // different startTime or before index 0, so i + 1 is the first piece of that group, which
        // gets penType 20.
        if (linePieces.size() > 0 && !((InkStroke) linePieces.get(linePieces.size() - 1)).eraser) {
            // mark the first piece of the last group that shares one start time
            int i = linePieces.size() - 1;
            InkStroke gp = (InkStroke) linePieces.get(i);
            long oldTime = gp.startTime;
            while (oldTime == gp.startTime && --i >= 0) {
                gp = (InkStroke) linePieces.get(i);
            }
            gp = (InkStroke) linePieces.get(i + 1);
            gp.penType = (short) 20;
            linePieces.set(i + 1, gp);
        }
        // Each returned stroke is built anew from the list entry, and the array length equals the
        // piece count.
        ArrayList<InkStroke> copy = copyStrokes(linePieces);
        InkStroke[] result = new InkStroke[copy.size()];
        copy.toArray(result);
        return result;
    }


    /**
     * Walks the left-sorted strokes, gathering x extremes until a break flag or the last stroke
     * ends a piece, then writes the same start and end to every stroke of that piece.
     */
    private void computeSegments(ArrayList list) {
        this.maxX = -2147483648;
        this.minX = 2147483647;
        int listPos = list.size();
        this.lineStarts = new short[listPos];
        this.lineEnds = new short[listPos];
        int lineStartIdx = 0;
        for (int i = 0; i < listPos; i++) {
            InkStroke gp = (InkStroke) list.get(i);
            // Even indices of sampleTimes are x values, so only x is gathered.
            int coordPos = gp.sampleTimes.length;
            for (int cordIdx = 0; cordIdx < coordPos; cordIdx += 2) {
                this.minX = Math.min(this.minX, gp.sampleTimes[cordIdx]);
                this.maxX = Math.max(this.maxX, gp.sampleTimes[cordIdx]);
            }
            // A piece ends at a stroke with breakBefore or breakAfter set, or at the last stroke.
            if (!(this.breakBefore[i] || i == listPos - 1)) {
                if (!this.breakAfter[i]) {
                    continue;
                }
            }
            boolean leftMarginIsSet = false;
            // The margin is subtracted here only for a piece ending at stroke 0 and only when it
            // is not word-sized; a word-sized margin becomes a spacer in buildLines instead.
            if (!InkTextView.isWordGap((float) this.leftMargin)) {
                if (i == 0 && this.useFirstStrokeLeftMargin && this.leftMargin > (short) 0) {
                    leftMarginIsSet = true;
                }
            }
            for (int k = lineStartIdx; k <= i; k++) {
                if (leftMarginIsSet) {
                    if (this.minX > 0.0f) {
                        this.lineStarts[k] = (short) 0;
                    } else {
                        this.lineStarts[k] = (short) ((int) (((this.minX - (gp.thickness / 2.0f)) + 1.0f) - ((float) this.leftMargin)));
                    }
                } else {
                    this.lineStarts[k] = (short) ((int) ((this.minX - (gp.thickness / 2.0f)) + 1.0f));
                }
                // Uses the thickness of the piece's last stroke; e.g. minX 10, maxX 40 and
                // thickness 6 give start 10 - 3 + 1 = 8 and end 40 + 3 - 1 = 42.
                this.lineEnds[k] = (short) ((int) ((this.maxX + (gp.thickness / 2.0f)) - 1.0f));
            }
            this.maxX = -2147483648;
            this.minX = 2147483647;
            lineStartIdx = i + 1;
        }
    }

    /**
     * Selection sort by path bound left, in place: each pass swaps the smallest left edge found
     * from position i onward into position i, keeping the running minimum in searchRect.
     */
    private static ArrayList sortByLeft(ArrayList list) {
        int length = list.size();
        for (int i = 0; i < length; i++) {
            RectF searchRect = new RectF();
            if (i >= length) {
                return list;
            }
            InkStroke elem = (InkStroke) list.get(i);
            elem.path.computeBounds(searchRect, false);
            for (int j = i; i < length; j++) {
                RectF checkRect = new RectF();
                if (j >= length) {
                    break;
                }
                InkStroke elemToCheck = (InkStroke) list.get(j);
                elemToCheck.path.computeBounds(checkRect, false);
                // Strict comparison, so strokes with equal left edges are not exchanged.
                if (searchRect.left > checkRect.left) {
                    list.set(j, elem);
                    list.set(i, elemToCheck);
                    searchRect.left = checkRect.left;
                } else {
                    elemToCheck = elem;
                }
                elem = elemToCheck;
            }
        }
        return list;
    }

    /**
     * Same selection sort by right edge, but positions holding different lineStarts values are
     * never exchanged; lineStarts stays indexed by position, not by stroke.
     */
    private ArrayList sortByRight(ArrayList list) {
        int length = list.size();
        for (int i = 0; i < length; i++) {
            RectF searchRect = new RectF();
            if (i >= length) {
                return list;
            }
            InkStroke elem = (InkStroke) list.get(i);
            elem.path.computeBounds(searchRect, false);
            for (int j = i; i < length; j++) {
                RectF checkRect = new RectF();
                if (j >= length) {
                    break;
                }
                InkStroke elemToCheck = (InkStroke) list.get(j);
                elemToCheck.path.computeBounds(checkRect, false);
                if (searchRect.right > checkRect.right && this.lineStarts[i] == this.lineStarts[j]) {
                    list.set(j, elem);
                    list.set(i, elemToCheck);
                    searchRect.right = checkRect.right;
                } else {
                    elemToCheck = elem;
                }
                elem = elemToCheck;
            }
        }
        return list;
    }

    /**
     * Scans the left-sorted strokes once, growing a piece to the right with cursorX and deciding
     * for each stroke whether it joins the piece, starts a new one after a small gap, or starts
     * one after a word gap. Limits pad the bounds by half the thickness plus or minus 1.
     */
    private void computeBreaks(ArrayList list) {
        int e = list.size();
        this.breakBefore = new boolean[e];
        this.breakAfter = new boolean[e];
        this.lineOffsets = new short[e];
        for (int i = 0; i < e; i++) {
            InkStroke gp = (InkStroke) list.get(i);
            // The first stroke sets cursorX to its own right limit, so it always lands in the
            // overlap branch and joins its own piece.
            if (i == 0) {
                gp.path.computeBounds(this.tempBounds, false);
                this.cursorX = this.tempBounds.right + ((gp.thickness / 2.0f) - 1.0f);
            }
            if (this.lineLeft == -1.0f) {
                gp.path.computeBounds(this.tempBounds, false);
                this.lineLeft = this.tempBounds.left - ((gp.thickness / 2.0f) + 1.0f);
            }
            float leftLimit;
            float rightLimit;
            RectF bounds = new RectF();
            gp.path.computeBounds(bounds, false);
            leftLimit = bounds.left - ((gp.thickness / 2.0f) + 1.0f);
            rightLimit = bounds.right + ((gp.thickness / 2.0f) - 1.0f);
            float breakPoint;
            // The stroke starts past the piece: a word-sized gap is returned as breakPoint, so a
            // value over 1 marks breakBefore; a smaller gap gives 1 and a plain new piece. e.g.
            // cursorX 51 and a stroke with left 60 and thickness 4 give leftLimit 57 and a gap of
            // 6.
            if (this.cursorX < leftLimit) {
                this.lastGap = leftLimit - this.cursorX;
                if (InkTextView.isWordGap(leftLimit - this.cursorX)) {
                    breakPoint = leftLimit - this.cursorX;
                    this.cursorX = rightLimit;
                    this.lineLeft = -1.0f;
                } else {
                    breakPoint = 1.0f;
                    this.cursorX = rightLimit;
                    this.lineLeft = -1.0f;
                }
            } else {
                boolean lineOk;
                float userCtWidth = gp.thickness;
                // Width of the piece from lineLeft to cursorX, used to judge how much of it the
                // new stroke overlaps.
                float totalLineWidth = Math.abs(this.cursorX - this.lineLeft);
                if (this.cursorX > bounds.left) {
                    // overlap with the current line, in percent of its width
                    float bbUsedSpace = Math.abs(bounds.left - (userCtWidth / 2.0f + 1.0f) - this.cursorX) / totalLineWidth * 100.0f;
                    // A stroke reaching past cursorX and overlapping less than 20% of the piece
                    // width starts a new piece; a stroke starting at or right of bounds.left under
                    // cursorX also does. Larger overlaps join the piece, possibly extending it.
                    lineOk = this.cursorX < bounds.right && bbUsedSpace < 20.0f;
                } else {
                    lineOk = true;
                }
                if (lineOk) {
                    if (this.cursorX < rightLimit) {
                        this.cursorX = rightLimit;
                    }
                    this.lastGap = 0.0f;
                    this.lineLeft = -1.0f;
                    breakPoint = 1.0f;
                } else if (this.cursorX > rightLimit) {
                    breakPoint = 0.0f;
                } else {
                    this.cursorX = rightLimit;
                    breakPoint = 0.0f;
                }
            }
            this.lineOffsets[i] = (short) 0;
            int j;
            if (breakPoint > 1.0f) {
                this.breakBefore[i - 1] = true;
            } else if (breakPoint == 1.0f) {
                // store the gap on the first stroke of the current piece
                j=i;
                // Walks back from i to just after the last break flag (or to 0); flags at j mark a
                // break between j and j + 1, so that position is the first stroke of the current
                // piece.
                while (true) {
                    if (j < 0) {
                        break;
                    }
                    if (j == 0 || this.breakBefore[j] || this.breakAfter[j]) {
                        if (this.breakBefore[j] || this.breakAfter[j]) {
                            this.lineOffsets[j + 1] = (short) ((int) this.lastGap);
                        } else {
                            this.lineOffsets[j] = (short) ((int) this.lastGap);
                        }
                        break;
                    } else {
                        j--;
                    }
                }
                this.lastGap = 0.0f;
                // The break is recorded on the previous stroke, since the new piece begins at i.
                if (i > 0) {
                    this.breakAfter[i - 1] = true;
                }
            }
            // Clears the flags of i, because they are set only while examining i + 1.
            this.breakBefore[i] = false;
            this.breakAfter[i] = false;
        }
    }

    /**
     * Builds a new InkStroke from each entry, keeping the order.
     */
    private static ArrayList<InkStroke> copyStrokes(ArrayList<InkStroke> toCopy) {
        ArrayList<InkStroke> copyList = new ArrayList<InkStroke>();

        for (InkStroke stroke: toCopy) {
            copyList.add(new InkStroke(stroke));
        }

        return copyList;
    }

    /**
     * Replaces the text composing range, or the ordered and clamped selection when there is no
     * marker, with the text. Ink spans are carried over from matching replaced text and then from
     * a just-deleted range, and nothing is done while locked.
     */
    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        if (locked) {
            return false;
        } else {
            beginBatchEdit();

            EditableSprite editable = getEditable2();
            int a = markerStart(editable);
            int b = markerEnd(editable);

            if (b < a) {
                int tmp = b;
                b = a;
                a = tmp;
            }

            if (b == -1 || a == -1) {
                // no marker
                a = EditUtils.getSelectionStart((ItemView) editable);
                b = EditUtils.getSelectionEnd(editable);

                if (a < 0) {
                    a = 0;
                }

                if (b < 0) {
                    b = 0;
                }

                if (b < a) {
                    int tmp = b;
                    b = a;
                    a = tmp;
                }
            } else {
                // The marker is removed before replacing, so the committed text is no longer
                // composing.
                stripStartSpans(editable);
            }

            ChunkGlyphSource chunk = new ChunkGlyphSource(text);
            // Applied first, so if restoreRemoved finds a match its ink replaces what was copied
            // here.
            chunk = copySpansFrom(editable, a, b, chunk);
            chunk = restoreRemoved(chunk);

            editable.replaceRange(a, b, chunk);
            endBatchEdit();
            return true;
        }
    }

    /**
     * Commits the stroke composition by replacing the endMarker range with plain stroke text; with
     * no marker nothing changes. It always returns false.
     */
    private boolean replaceWithStrokes(InkStroke[] text) {
        beginBatchEdit();

        EditableSprite editable = getEditable2();
        // Read before stripEndSpans, which removes the marker and with it the range.
        int a = endMarkerStart(editable);
        int b = endMarkerEnd(editable);

        if (b < a) {
            int tmp = b;
            b = a;
            a = tmp;
        }

        if (b == -1 || a == -1) {
            endBatchEdit();
            return false;
        } else {
            stripEndSpans(editable);

            if (a != -1 && b != -1) {
                editable.replaceRange(a, b, new TextBuffer(text));
            }

            endBatchEdit();
            return false;
        }
    }

    /**
     * Lazily creates the single reused underline; later calls leave the array as it is.
     */
    private void ensureComposingSpans() {
        if (this.composingSpans == null) {
            this.composingSpans = new Object[1];
            this.composingSpans[0] = new UnderlineSpan();
        }
    }

    /**
     * Keeps the composed text but drops the marker and composing spans, so later edits no longer
     * replace it.
     */
    @Override
    public final boolean finishComposingText() {
        EditableSprite editable = getEditable2();
        if (editable != null) {
            beginBatchEdit();
            stripStartSpans(editable);
            endBatchEdit();
        }
        return true;
    }

    /**
     * Stroke counterpart of finishComposingText: the strokes stay, but the endMarker range and
     * 0x800 tags are dropped.
     */
    public final boolean clearComposition() {
        EditableSprite editable = this.getEditable2();
        if (editable != null) {
            this.beginBatchEdit();
            stripEndSpans(editable);
            this.endBatchEdit();
        }

        return true;
    }

    /**
     * Returns up to n characters from the later selection end (clamped to 0), cut short at the end
     * of the text; e.g. length 10, cursor 8 and n 5 give 8..10.
     */
    @Override
    public final CharSequence getTextAfterCursor(int n, int flags) {
        EditableSprite b = this.getEditable2();
        if (b == null) {
            return null;
        } else {
            int a = EditUtils.getSelectionStart((ItemView) b);
            int b1 = EditUtils.getSelectionEnd(b);
            int a1 = a > b1 ? a : b1;

            if (a1 < 0) {
                a1 = 0;
            }

            if (a1 + n > b.length()) {
                n = b.length() - a1;
            }

            return (flags & InputConnection.GET_TEXT_WITH_STYLES) != 0 ? b.subSequence(a1, a1 + n).toString()
                    : SpannableUtils.substringRaw(b, a1, a1 + n);
        }
    }

    /**
     * Like commitText, but the new text stays composing: it is underlined and marked with
     * startMarker, so the next call replaces it in place.
     */
    @Override
    public final boolean setComposingText(CharSequence text, int n) {
        if (locked) {
            return false;
        } else {
            beginBatchEdit();

            EditableSprite editable = getEditable2();
            int a = markerStart(editable);
            int b = markerEnd(editable);
            if (b < a) {
                int tmp = b;
                b = a;
                a = tmp;
            }

            if (b == -1 || a == -1) {
                // no marker
                a = EditUtils.getSelectionStart((ItemView) editable);
                b = EditUtils.getSelectionEnd(editable);

                if (a < 0) {
                    a = 0;
                }

                if (b < 0) {
                    b = 0;
                }

                if (b < a) {
                    int tmp = b;
                    b = a;
                    a = tmp;
                }
            } else {
                stripStartSpans(editable);
            }

            ChunkGlyphSource chunk = new ChunkGlyphSource(text);
            this.ensureComposingSpans();

            if (this.composingSpans != null) {
                for (int i = 0; i < this.composingSpans.length; i++) {
                    // 289 is 0x121, the composing bit with exclusive point/mark.
                    chunk.setSpan(this.composingSpans[i], 0, chunk.length(), 289);
                }
            }

            int chunkLength = chunk.length();
            // drop any old start marker, mark the other spans as composing
            // and attach the start marker
            Object objs[] = chunk.getSpans(0, chunkLength, Object.class);

            if (objs != null) {
                for (int i = objs.length - 1; i >= 0; i--) {
                    Object span = objs[i];
                    if (span == startMarker) {
                        chunk.removeSpan(span);
                    } else {
                        int sp = chunk.getSpanFlags(span);
                        // e.g. a span with flags 0x11 becomes (0x11 & ~0x33) | 0x21 | 0x100 =
                        // 0x121, so stripStartSpans will later remove it.
                        if ((sp & 0x133) != 0x121) {
                            chunk.setSpan(span,
                                    chunk.getSpanStart(span),
                                    chunk.getSpanEnd(span),
                                    (sp & ~0x33) | 0x21 | 0x100);
                        }
                    }
                }
            }

            // Placed after the loop so that the loop does not rewrite the marker it just removed.
            chunk.setSpan(startMarker, 0, chunkLength, 289);
            chunk = copySpansFrom(editable, a, b, chunk);
            chunk = restoreRemoved(chunk);

            editable.replaceRange(a, b, chunk);
            endBatchEdit();
            return true;
        }
    }

    /**
     * Copies per-character InkStroke spans from the replaced range onto the new text, but only
     * when the overlapping characters match exactly; e.g. replacing "ab" with "abc" keeps the ink
     * of a and b. An empty editable or any mismatch returns the chunk unchanged.
     */
    private static ChunkGlyphSource copySpansFrom(EditableSprite editable,
                                                  int start, int end, ChunkGlyphSource chunk) {
        if (editable.length() > 0) {
            int toCopy = Math.min(chunk.length(), end - start);
            int i;

            for (i = 0; i < toCopy; i++) {
                if (editable.charAt(start + i) != chunk.charAt(i)) {
                    return chunk;
                }
            }

            // Positions whose span is not an InkStroke keep the chunk's own span.
            for (i = 0; i < toCopy; i++) {
                if (editable.getSpan(start + i) instanceof InkStroke) {
                    chunk.setSpanAt(i, editable.getSpan(start + i));
                }
            }
        }

        return chunk;
    }

    /**
     * Gives back ink from the text saved by deleteSurroundingText when the new text repeats its
     * beginning; e.g. "cat" deleted and "ca" committed trims the saved text to "ca" and copies its
     * ink. A mismatch or a longer chunk discards the saved text.
     */
    private ChunkGlyphSource restoreRemoved(ChunkGlyphSource chunk) {
        try {
            if (this.removedText != null && this.removedStart != -1
                    && this.removedLength != 0) {
                int origChkLn = chunk.length();
                if (this.removedLength >= origChkLn) {
                    int i;
                    for (i = 0; i < origChkLn && i < this.removedText.length(); i++) {
                        if (this.removedText.charAt(i) != chunk.charAt(i)) {
                            clearRemoved();
                            return chunk;
                        }
                    }

                    // i becomes the excess length, so the delete trims the saved text to the
                    // chunk's length.
                    i = this.removedLength - chunk.length();
                    this.removedText.delete(this.removedLength - i, this.removedLength);
                    int minLen = Math.min(origChkLn, this.removedText.length());

                    for (i = 0; i < minLen; i++) {
                        if (this.removedText.getSpan(i) instanceof InkStroke) {
                            chunk.setSpanAt(i, this.removedText.getSpan(i));
                        }
                    }

                    // Trims the chunk to the length that received ink.
                    chunk.delete(minLen, origChkLn);

                    clearRemoved();
                    return chunk;
                }

                this.clearRemoved();
            }

            return chunk;
        } catch (Exception e) {
            chunk = null;
            e.printStackTrace();

            return chunk;
        }
    }

    /**
     * Resets the saved deletion to the empty state that restoreRemoved checks for.
     */
    private void clearRemoved() {
        this.removedText = null;
        this.removedStart = -1;
        this.removedLength = 0;
    }

    /**
     * Shows strokes as the stroke composition, replacing the endMarker range (or the selection
     * when there is none). Calling it again with a new build replaces the previous one in place.
     * It always returns false.
     */
    private boolean setFinalStrokes(InkStroke[] text) {
        EditableSprite editable = this.getEditable2();
        this.beginBatchEdit();
        int b = endMarkerStart(editable);
        int a = endMarkerEnd(editable);
        // Whichever order the ends come in, a ends up as the smaller and b as the larger.
        if (a >= b) {
            int tmp = a;
            a = b;
            b = tmp;
        }

        if (a != -1 && b != -1) {
            stripEndSpans(editable);
        } else {
            b = EditUtils.getSelectionStart((ItemView) editable);
            a = EditUtils.getSelectionEnd(editable);
            if (b < 0) {
                b = 0;
            }

            if (a < 0) {
                a = 0;
            }

            if (a >= b) {
                int tmp = a;
                a = b;
                b = tmp;
            }
        }


        ChunkGlyphSource chunk = new ChunkGlyphSource(new TextBuffer(text));
        if (this.finalSpans == null) {
            this.finalSpans = new Object[1];
            this.finalSpans[0] = new UnderlineSpan();
        }

        if (this.finalSpans != null) {
            for (int i = 0; i < this.finalSpans.length; i++) {
                // 0x821 gives the underline the same tag and point/mark that rewrapSpans requires,
                // so it is left unchanged there and removed by stripEndSpans.
                chunk.setSpan(this.finalSpans[i], 0, chunk.length(), 0x821);
            }
        }

        rewrapSpans(chunk);
        editable.replaceRange(a, b, chunk);
        this.endBatchEdit();
        return false;
    }

    /**
     * Marks existing text as composing: any previous marker is removed, the ends are ordered and
     * clamped to 0..length, and the underline and startMarker are laid on; e.g. (8, 3) on text of
     * length 5 gives 3..5.
     */
    @Override
    public final boolean setComposingRegion(int start, int end) {
        EditableSprite editable = getEditable2();
        if (editable != null) {
            beginBatchEdit();
            stripStartSpans(editable);

            int a = start;
            int b = end;
            if (start > end) {
                a = end;
                b = start;
            }

            int N = editable.length();
            if (a < 0) {
                a = 0;
            }

            if (b < 0) {
                b = 0;
            }

            if (a > N) {
                a = N;
            }

            if (b > N) {
                b = N;
            }

            ensureComposingSpans();

            if (this.composingSpans != null) {
                for (int i = 0; i < composingSpans.length; i++) {
                    editable.setSpan(this.composingSpans[i], a, b, 289);
                }
            }

            editable.setSpan(startMarker, a, b, 289);
            endBatchEdit();
        }

        return true;
    }

    /**
     * Deletes around the cursor range, widened to cover the text composing range. The left part is
     * saved for restoreRemoved, and any earlier saved deletion is discarded first.
     */
    @Override
    public final boolean deleteSurroundingText(int leftLength, int rightLength) {
        EditableSprite editable = getEditable2();
        if (editable == null) {
            return false;
        } else {
            removedStart = -1;
            removedLength = 0;
            removedText = null;

            beginBatchEdit();

            int curA;
            int curB;
            int a;
            int b;
            InkTextView inkView = this.view;
            if (inkView != null) {
                curA = inkView.getCursorStart();
            } else {
                curA = -1;
            }

            inkView = this.view;
            if (inkView != null) {
                curB = inkView.getCursorEnd();
            } else {
                curB = -1;
            }

            if (curB > curA) {
                a = curA;
                b = curB;
            } else {
                a = curB;
                b = curA;
            }

            int markerStartPos = markerStart(editable);
            curB = markerEnd(editable);
            if (curB < markerStartPos) {
                curA = curB;
                curB = markerStartPos;
                markerStartPos = curA;
            }

            // Only a present marker can widen the range, never shrink it.
            if (markerStartPos != -1 && curB != -1) {
                if (markerStartPos < a) {
                    a = markerStartPos;
                }

                if (curB > b) {
                    b = curB;
                }
            }

            int removedCount = 0;
            int a1 = a;
            // Nothing is deleted or saved on the left when the range starts at 0.
            if (leftLength > 0 && a != 0) {
                a1 = a - leftLength;
                if (a1 < 0) {
                    a1 = 0;
                }

                // Not reached, since a1 only equals a when a is 0, which the outer check skips so
                // the right side is still deleted.
                if (a1 == a) {
                    return true;
                }

                // Taken before the delete, since the characters are gone afterwards.
                this.removedText = (EditableSprite) editable.subSequence(a1, a);

                this.removedStart = a1;
                editable.delete(a1, a);
                removedCount = a - a1;
                this.removedLength = a - a1;

                // A saved length that disagrees with the copy is discarded rather than used.
                if(this.removedLength != this.removedText.length()) {
                    removedLength =0;
                    removedStart = -1;
                    removedText = null;
                }
            }

            // b is shifted by the left deletion; e.g. cursor 10, left 3 and right 2 delete 7..10
            // and then 7..9, which held the original 10..12. The end is clamped to the text
            // length.
            if (rightLength > 0) {
                b = b - removedCount + rightLength;
                editable.delete(b - rightLength, b > editable.length() ? editable.length() : b);
            }

            this.endBatchEdit();
            return true;
        }
    }

    @Override
    public final boolean commitCorrection(CorrectionInfo c) {
        this.view.beginEdit();
        this.view.endEdit();
        return true;
    }

    /**
     * Caps mode is judged at the earlier selection end; with no editable it is 0.
     */
    @Override
    public final int getCursorCapsMode(int reqModes) {
        EditableSprite b = getEditable2();
        if (b == null) {
            return 0;
        } else {
            int a = EditUtils.getSelectionStart((ItemView) b);
            int b1 = EditUtils.getSelectionEnd(b);
            return SpannableUtils.wordBoundaryFlags(b, a <= b1 ? a : b1, reqModes);
        }
    }

    /**
     * Returns null when there is no view or the view declines; with the monitor flag the view
     * keeps the request so that it can report later changes.
     */
    @Override
    public final ExtractedText getExtractedText(ExtractedTextRequest request, int flag) {
        if (this.view != null) {
            ExtractedText et = new ExtractedText();

            if (this.view.extractText(request, et)) {
                if ((flag & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0) {
                    this.view.setExtracting(request);
                }
            } else {
                return null;
            }

            return et;

        } else {
            return null;
        }
    }

    /**
     * Empty selection gives null, and without the styles flag the raw substring is returned.
     */
    @Override
    public final CharSequence getSelectedText(int flags) {

        EditableSprite editable = getEditable2();
        String range;

        if (editable != null) {
            int a = EditUtils.getSelectionStart((ItemView) editable);
            int b = EditUtils.getSelectionEnd(editable);
            int tmp;
            if (a > b) {
                tmp = a;
                a = b;
                b = tmp;
            }

            if (a != b) {
                if ((flags & InputConnection.GET_TEXT_WITH_STYLES) == 0) {
                    return SpannableUtils.substringRaw(editable, a, b);
                }

                return editable.subSequence(a, b).toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns up to n characters before the earlier selection end; a cursor at 0 or before it
     * gives "". e.g. cursor 4 and n 10 give 0..4.
     */
    @Override
    public final CharSequence getTextBeforeCursor(int n, int flags) {
        EditableSprite editable = getEditable2();
        if (editable != null) {
            int a = EditUtils.getSelectionStart((ItemView) editable);
            int b = EditUtils.getSelectionEnd(editable);
            int a1 = a < b ? a : b;

            if (a1 <= 0) {
                return "";
            } else {
                if (n > a1) {
                    n = a1;
                }

                if ((flags & android.view.inputmethod.InputConnection.GET_TEXT_WITH_STYLES) != 0) {
                    return editable.subSequence(a1 - n, a1).toString();
                }

                return SpannableUtils.substringRaw(editable, a1 - n, a1);
            }
        } else {
            return null;
        }
    }

    @Override
    public final boolean reportFullscreenMode(boolean enabled) {
        return super.reportFullscreenMode(enabled);
    }

    /**
     * Ends past the text length are ignored but still reported as handled.
     */
    @Override
    public final boolean setSelection(int i, int j) {
        EditableSprite editable = getEditable2();

        if (editable == null) {
            return false;
        } else {
            int textLength = editable.length();
            if (i > textLength || j > textLength) {
                // silently ignore attempts to set invalid selection
                return true;
            }

            // An empty range while meta state 2048 is set moves the cursor through setCursor
            // instead of setSelection.
            if (i == j && MetaKeyUtil.getMetaState((ItemView)editable, 2048) != 0) {
                EditUtils.setCursor(editable, i);
            } else {
                EditUtils.setSelection(editable, i, j);
            }

            return true;
        }
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        return super.sendKeyEvent(event);
    }
}
