/*
 * Runs the search screen end to end. Memos saved through MemoSaveWorker into a fresh notebook are
 * found by text and by ink. Tapping a result and then the memo view opens MemoEditActivity with
 * the memo, notebook and cursor index. The input panel's mode picks the guide text and is saved in
 * preferences, and the search history keeps seven queries. setUp resets the record-store and
 * history singletons, mounts external storage and creates the notebook. save blocks until the
 * worker is idle, and search waits for the search thread and drains the main looper before results
 * are read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Path;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cylazo.dionote.R;
import com.cylazo.dionote.activity.MemoEditActivity;
import com.cylazo.dionote.activity.NotebookCollection;
import com.cylazo.dionote.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The search screen as NotebookCollection opens it, over memos saved through MemoSaveWorker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the memo view measures its text for the tapped cursor index
public class SearchJobTest {
    private int notebookId;

    static EditState text(String s) {
        EditState state = new EditState();
        // A text query or memo is the element list of a TextBuffer.
        state.items = new TextBuffer(s).getElementList();
        return state;
    }

    /** One glyph per shape, as InkSearcherTest draws them. */
    static EditState ink(int[]... glyphs) {
        EditState state = new EditState();
        state.items = new ArrayList();
        for (int g = 0; g < glyphs.length; g++) {
            InkStroke stroke = new InkStroke();
            // Each shape is one stroke with its own start time, so each forms its own glyph.
            stroke.startTime = stroke.endTime = g;
            stroke.strokeId = (short) g;
            stroke.toolType = 350;
            stroke.path = new Path();
            stroke.sampleTimes = new int[glyphs[g].length];
            // The coordinates are scaled by 3 and shifted by 200 on both axes. For example, BAR's
            // (10, 0) becomes (230, 200).
            for (int i = 0; i < glyphs[g].length; i++) stroke.sampleTimes[i] = glyphs[g][i] * 3 + 200;
            state.items.add(stroke);
        }
        return state;
    }

    @Before
    public void setUp() throws Exception {
        // Cleared so that each test's stores and history are built over its own application.
        for (Class<?> c : new Class<?>[]{MemoRecordStore.class, DioNoteRecordStoreHolder.class, SearchHistoryDb.class})
            ReflectionHelpers.setStaticField(c, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so StatFs has stats to report
        // for it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        InkSearchUtils.init();
        notebookId = new NotebookManager(RuntimeEnvironment.getApplication()).saveNotebook(new NotebookInfo("Finds", "Finds", 0, new ArrayList()));
    }

    private int save(MemoSaveWorker worker, int index, EditState content) throws Exception {
        MemoItem memo = new MemoItem();
        memo.notebookId = notebookId;
        memo.folderName = "Finds";
        memo.title = "memo" + index;
        memo.index = index;
        memo.fontSize = 2;
        memo.setStrokeData(CanvasCodec.encodeCanvas(content));
        worker.save(memo, null, null, null, MemoAction.NORMAL, content, null);
        while (worker.busy) Thread.sleep(10);
        return memo.id;
    }

    private SearchActivity open() {
        NotebookCollection collection = Robolectric.buildActivity(NotebookCollection.class).setup().get();
        // openSearch only starts an intent, so that intent is replayed into a new SearchActivity.
        NotebookCollection.openSearch(collection);
        Intent intent = shadowOf(collection).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void search(SearchActivity a, EditState query, InputType type) throws Exception {
        SearchActivity.getSearchEdit(a).setEditData(query);
        SearchActivity.startSearch(a, type);
        // There is no worker to join when no search thread was started. Idling the looper then
        // runs the result updates posted to the UI.
        if (SearchActivity.getSearchWorker(a) != null) SearchActivity.getSearchWorker(a).join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textAndInkSearchFindOnlyTheMemoHoldingTheQueryAndATapOpensIt() throws Exception {
        MemoSaveWorker worker = new MemoSaveWorker(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        int pear = save(worker, 0, text("apple pear"));
        save(worker, 1, text("plum"));
        int ring = save(worker, 2, ink(InkSearcherTest.BAR, InkSearcherTest.RING));
        save(worker, 3, ink(InkSearcherTest.DASH));
        worker.stop();
        SearchActivity a = open();

        search(a, text("pear"), InputType.Text);
        // "pear" matches "apple pear" but not "plum".
        assertEquals(Arrays.asList(pear), SearchActivity.getMatchIds(a));
        search(a, ink(InkSearcherTest.RING), InputType.Ink);
        // The ring matches the memo holding bar and ring, but not the memo holding only a dash.
        assertEquals(Arrays.asList(ring), SearchActivity.getMatchIds(a));

        search(a, text("pear"), InputType.Text);
        SearchActivity.getResultGrid(a).performItemClick(null, 0, 0);
        // Waits up to 200 times 10 ms for the memo layout to become VISIBLE, which is 0.
        for (int i = 0; i < 200 && SearchActivity.getMemoLayout(a).getVisibility() != 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A tap at (300, 1), beyond the end of the first line, puts the cursor at 10, the
            // length of "apple pear".
            SearchActivity.getMemoView(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 300, 1, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(MemoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(pear, edit.getIntExtra("INTENT_MEMO_ID", -1));
        assertEquals("apple pear".length(), edit.getIntExtra("INTENT_INKEDIT_CURSOR_IDX", -1));
        assertEquals(notebookId, edit.getIntExtra("INTENT_NOTEBOOK_ID", -1));
    }

    @Test
    public void thePanelsInputModeShowsItsGuideAndIsKeptForTheNextSearch() {
        SearchActivity a = open();
        // Mode 1 shows the ink guide and mode 0 the text guide, and each mode is saved under
        // Soft_Input_Mode.
        for (int mode : new int[]{1, 0}) {
            SearchActivity.getInputPanel(a).setInputMode(mode);
            assertEquals(a.getString(mode == 1 ? R.string.guide_search_ink : R.string.guide_search_text),
                    ((TextView) a.findViewById(R.id.guide_search_text1)).getText().toString());
            assertEquals(mode, a.getSharedPreferences("DioNote_PREFERENCE", 0).getInt("Soft_Input_Mode", -1));
        }
    }

    @Test
    public void historyKeepsSevenQueriesAndARowRestoresItsQuery() throws Exception {
        SearchActivity a = open();
        // After the eight queries q0 to q7, seven remain, and row 0 is the newest one, q7.
        for (int i = 0; i < 8; i++) search(a, text("q" + i), InputType.Text);

        CursorAdapter history = (CursorAdapter) SearchActivity.getHistoryList(a).getAdapter();
        assertEquals(7, history.getCount());
        // The edit box is emptied first, so any text found afterwards came from the history row.
        SearchActivity.getSearchEdit(a).setEditData(text(""));
        history.getView(0, null, SearchActivity.getHistoryList(a)).findViewById(R.id.sh_item_it_text).performClick();
        assertEquals("q7", new TextBuffer(SearchActivity.getSearchEdit(a).getEditState().items).getText());
    }
}
