/*
 * Robolectric tests of InkTextEdit and InkTextView using native graphics, so drawing reaches real
 * bitmaps whose pixels can be checked. write types text, deletes one character and commits a
 * two-stroke glyph through the editor's input connection and a private command. The tests
 * round-trip that content through CanvasCodec and a parcelled SavedState, copy and paste it
 * between editors through the action mode and clipboard, and mark search matches in a decoded
 * memo. show places the views in Host and idles the looper before anything is measured or drawn.
 */
package com.cylazo.inktextedit.editview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.cylazo.inktextedit.provider.MemoClipboardProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CanvasCodec;
import unnamed.EditState;
import unnamed.InkStroke;
import unnamed.SavedState;
import unnamed.TextBuffer;
import unnamed.TextChar;
import unnamed.TextPositions;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InkTextViewTest {
    /** Keeps the action mode the editor starts. */
    public static class Host extends Activity {
        ActionMode mode;

        @Override
        public void onActionModeStarted(ActionMode mode) {
            this.mode = mode;
        }
    }

    private final Host activity = Robolectric.buildActivity(Host.class).setup().get();

    /** Views in a vertical layout of the activity, laid out. */
    private void show(View... views) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            // Each view gets a fixed 400 by 300 pixel size, so layout and captured bitmaps do not
            // depend on the content.
            root.addView(view, new LinearLayout.LayoutParams(400, 300));
        }
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(EditState state) {
        return new TextBuffer(state.items).getText();
    }

    /** Typed "abc", a delete, then a glyph of two blue strokes committed by the input panel. */
    private static void write(InkTextEdit edit) {
        InputConnection ic = edit.onCreateInputConnection(new EditorInfo());
        // Typing "abc" and then one delete leaves "ab".
        ic.commitText("abc", 1);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ArrayList<Object> strokes = new ArrayList<>();
        strokes.add(Arrays.asList(new Point(20, 40), new Point(20, 260)));
        strokes.add(Arrays.asList(new Point(20, 150), new Point(120, 150)));
        edit.inkInputConnection.commitStrokes(strokes, 30f, 0xFF0000FF, 305, 0);
        Bundle done = new Bundle();
        // The count of 2 matches the two committed strokes; afterwards both strokes carry one
        // shared startTime, as the tests check.
        done.putInt("strokeCount.com.sec.android.inputmethod", 2);
        edit.sendPrivateCommand("complete.sendDrawingPoint.com.cylazo.inktextedit.inputpananel", done);
    }

    @Test
    public void typedTextAndCommittedStrokesAreDrawnAndComeBackThroughTheCodecAndSavedState() {
        InkTextEdit edit = new InkTextEdit(activity);
        show(edit);
        write(edit);

        EditState state = CanvasCodec.decodeCanvas(CanvasCodec.encodeCanvas(edit.getEditState()));
        assertEquals("ab\ufffc\ufffc", text(state));
        assertEquals(((InkStroke) state.items.get(2)).startTime, ((InkStroke) state.items.get(3)).startTime);
        assertEquals(4, edit.getCursorPosition());

        Bitmap bitmap = edit.captureBitmap(300);
        int blue = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A pixel counts when its blue exceeds its red by more than 100: pure blue
                // (0,0,255) gives 255 and counts, while white gives 0 and does not.
                blue += Color.blue(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x, y)) > 100 ? 1 : 0;
            }
        }
        assertTrue(blue > 20);

        Parcel parcel = Parcel.obtain();
        edit.onSaveInstanceState().writeToParcel(parcel, 0);
        // Rewinding to the start lets createFromParcel read back what was just written.
        parcel.setDataPosition(0);
        InkTextEdit restored = new InkTextEdit(activity);
        restored.onRestoreInstanceState((SavedState) SavedState.CREATOR.createFromParcel(parcel));
        assertEquals("ab\ufffc\ufffc", text(restored.getEditState()));
        assertEquals(4, restored.getCursorPosition());
    }

    @Test
    public void aSelectionCopiedInOneEditorIsPastedInAnotherWithNewGlyphIds() {
        // The clipboard provider is reached through the resolver before its static uri is checked.
        activity.getContentResolver().acquireContentProviderClient("com.cylazo.dionote.MemoClipboardProvider").close();
        assertEquals("content://com.cylazo.dionote.MemoClipboardProvider/MemoClipRecord", MemoClipboardProvider.uri.toString());
        InkTextEdit from = new InkTextEdit(activity);
        InkTextEdit to = new InkTextEdit(activity);
        show(from, to);
        write(from);
        to.onCreateInputConnection(new EditorInfo()).commitText("xy", 1);

        // A long click selects all four items, 0 to 4, and the copy action then collapses the
        // selection to its end.
        assertTrue(from.performLongClick());
        assertEquals(0, from.getSelectionStart());
        assertEquals(4, from.getSelectionEnd());
        assertTrue(activity.mode.getMenu().performIdentifierAction(android.R.id.copy, 0));
        assertEquals(4, from.getSelectionStart());
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The clipboard's plain text holds only the typed characters, not the strokes.
        assertEquals("ab", clip.getItemAt(0).getText().toString());
        // Pasting at position 1 of "xy" puts "ab" and both strokes between x and y, so the strokes
        // land at items 3 and 4.
        to.setSpriteSelection(1);
        assertTrue(to.onTextContextMenuItem(android.R.id.paste));

        EditState pasted = to.getEditState();
        assertEquals("xab\ufffc\ufffcy", text(pasted));
        long glyph = ((InkStroke) pasted.items.get(3)).startTime;
        assertEquals(glyph, ((InkStroke) pasted.items.get(4)).startTime);
        // The pasted strokes share a new startTime that differs from the copied ones, so the paste
        // is a separate glyph.
        assertNotEquals(((InkStroke) from.getEditState().items.get(2)).startTime, glyph);

        from.setSpriteSelection(1, 4);

        // Cutting items 1 to 4, which are "b" and the two strokes, leaves "a".
        assertTrue(from.onTextContextMenuItem(android.R.id.cut));
        assertEquals("a", text(from.getEditState()));
    }

    @Test
    public void searchResultsOfADecodedMemoAreMarkedAndTheCurrentOneStandsOut() {
        EditState memo = new EditState();
        memo.items = new ArrayList<>();
        for (char c : "find it\nfind".toCharArray()) {
            memo.items.add(new TextChar(c));
        }
        byte[] bytes = CanvasCodec.encodeCanvas(memo);
        // The two "find" ranges start at items 0 and 8, on the first and second lines, and match 1
        // is made current.
        int[][] ranges = TextPositions.findTextPositions("find", bytes);
        InkTextView view = new InkTextView(activity);
        show(view);
        view.setEditData(CanvasCodec.decodeCanvas(bytes));
        view.setEnableSearchResultMode(ranges, 1);

        int line = view.getLineY(ranges[1][0]) - view.getLineY(ranges[0][0]);
        assertTrue(line > 0);
        // x is the left edge of the third character of the first match, and y is one pixel into
        // that line.
        int x = (int) InkTextView.getInkLayout(view).getPrimaryHorizontal(2) + view.getPaddingLeft();
        int y = view.getLineY(0) + 1;
        Bitmap bitmap = view.captureBitmap(300);
        int first = bitmap.getPixel(x, y);
        int current = bitmap.getPixel(x, y + line);
        // The first match is marked, so it is not white, and the current match is drawn in a
        // different colour.
        assertNotEquals(Color.WHITE, first);
        assertNotEquals(first, current);

        // prevMatch makes match 0 current, so it takes the colour the second match had; turning
        // search mode off leaves the spot white.
        view.prevMatch();
        assertEquals(current, view.captureBitmap(300).getPixel(x, y));
        view.setDisableSearchResultMode();
        assertEquals(Color.WHITE, view.captureBitmap(300).getPixel(x, y));
    }
}
