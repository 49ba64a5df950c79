/*
 * Drives MemoEditActivity end to end under Robolectric against the real MemoRecordStore and files
 * on external storage reported as mounted. Memos are typed, inked, sketched or given a gallery
 * picture, then saved and reopened; others are moved, deleted, received from another app or turned
 * into launcher shortcuts. Saving and loading finish asynchronously, so helpers poll with waitFor
 * while draining the main looper, and open treats a tag on the page indicator as the sign that a
 * memo has loaded. Every controller is recorded in opened so tearDown can destroy each editor once
 * the test is over.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cylazo.diodraw.Dizzy;
import com.cylazo.diodraw.DizzyView;
import com.cylazo.diodraw.ImageInfo;
import com.cylazo.dionote.R;
import com.cylazo.dionote.util.Utils;
import com.cylazo.inktextedit.editview.InkTextEdit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.CanvasCodec;
import unnamed.EditState;
import unnamed.FileUtils;
import unnamed.MemoItem;
import unnamed.MemoRecordStore;
import unnamed.MemoType;
import unnamed.NotebookInfo;
import unnamed.NotebookManager;
import unnamed.TextBuffer;

/** The editor as NotebookCollection starts it: create, save, reopen, move and delete memos. */
@RunWith(RobolectricTestRunner.class)
public class MemoEditActivityTest {
	/**
	 * The shared record store; tests read memo counts, notebook ids and file integrity from it to
	 * know when background work has landed.
	 */
	private MemoRecordStore store;
	/**
	 * Static because the static open helpers add to it; tearDown clears it so controllers never
	 * carry over into the next test.
	 */
	private static final ArrayList<ActivityController<MemoEditActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		// External storage is reported mounted, with 1000 total, free and available blocks
		// registered for its directory, before any editor opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		store = MemoRecordStore.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Each editor's save thread ends with it. */
	@After
	public void tearDown() {
		for (ActivityController<MemoEditActivity> controller : opened) {
			controller.destroy();
		}
		opened.clear();
	}

	/**
	 * Saves a notebook with only its folder name set and returns the id that saveNotebook gives
	 * back, which tests pass on as INTENT_NOTEBOOK_ID.
	 */
	private static int notebook(String name) {
		NotebookInfo info = new NotebookInfo();
		info.folderName = name;
		return new NotebookManager(RuntimeEnvironment.getApplication()).saveNotebook(info);
	}

	/**
	 * Checks up to 500 times, running main-looper tasks and sleeping 10 ms each round, about 5
	 * seconds in all, so background threads get time to post back. A last idle and assertion fail
	 * the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Opens a memo of the notebook, or with no memo (-1) creates one, as NotebookCollection does. */
	private static MemoEditActivity open(int notebookId, int memoId) throws InterruptedException {
		// A negative memoId adds INTENT_IS_CREATE_MEMO so the editor starts a new memo; otherwise
		// INTENT_MEMO_ID names the one to load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoEditActivity.class).putExtra("INTENT_NOTEBOOK_ID", notebookId);
		if (memoId < 0) {
			intent.putExtra("INTENT_IS_CREATE_MEMO", true);
		} else {
			intent.putExtra("INTENT_MEMO_ID", memoId);
		}
		return open(intent);
	}

	private static MemoEditActivity open(Intent intent) throws InterruptedException {
		ActivityController<MemoEditActivity> controller = Robolectric.buildActivity(MemoEditActivity.class, intent).setup();
		opened.add(controller);
		MemoEditActivity activity = controller.get();
		// Returns only once the page indicator has a tag, which these tests take as the memo
		// having been loaded and shown.
		waitFor(() -> MemoEditActivity.getPageIndicator(activity).getTag() != null);
		return activity;
	}

	private MemoItem save(MemoEditActivity activity, int notebookId, int count) throws InterruptedException {
		// count is the total the notebook should hold after this save, 1 for a new memo in an
		// empty notebook. The wait also needs isSaving to be false, so the returned current memo
		// has finished saving.
		MemoEditActivity.getSaveButton(activity).performClick();
		waitFor(() -> store.countMemos(notebookId) == count && !MemoEditActivity.isSaving(activity));
		return MemoEditActivity.getCurrentMemo(activity);
	}

	/** A stored ink memo holding the given text, as the editor saves one. */
	private MemoItem memo(int notebookId, String folder, String text) {
		// Builds a stored memo without opening the editor. The text becomes TextBuffer elements,
		// is encoded as a canvas and written as a record file, and then the row is inserted.
		MemoItem memo = new MemoItem();
		memo.notebookId = notebookId;
		memo.folderName = folder;
		// Title and index come from the store, so they follow the memos already there: index is
		// the current count, 0 for the first memo and 1 for the second.
		memo.title = store.nextMemoTitle(notebookId);
		memo.index = store.countMemos(notebookId);
		EditState state = new EditState();
		state.items = new TextBuffer(text).getElementList();
		FileUtils.writeRecordFile(1, 12, CanvasCodec.encodeCanvas(state), memo.getSavedFilePath());
		store.insertMemoRecord(memo);
		return memo;
	}

	private static String text(EditState state) {
		// Flattens an edit state's items back to plain text, so saved and reopened content can be
		// compared as strings.
		return new TextBuffer(state.items).getText();
	}

	/** The memo preview is rendered with real text metrics. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anInkMemoWrittenInANotebookIsSavedAndReopensWithTheSameContent() throws Exception {
		int notebookId = notebook("Ink");
		MemoEditActivity activity = open(notebookId, -1);
		InkTextEdit edit = MemoEditActivity.getInkTextView(activity);
		// Text enters through the view's own input connection, the way a keyboard commits it.
		edit.onCreateInputConnection(new EditorInfo()).commitText("memo", 1);
		ArrayList<Object> strokes = new ArrayList<>();
		strokes.add(Arrays.asList(new Point(20, 40), new Point(20, 260)));
		// One stroke from (20,40) to (20,260) with width 30 in opaque blue, followed by the
		// complete command with a stroke count of 1. After that the text ends in U+FFFC, the
		// object replacement character that marks the ink item.
		edit.inkInputConnection.commitStrokes(strokes, 30f, 0xFF0000FF, 305, 0);
		Bundle done = new Bundle();
		done.putInt("strokeCount.com.sec.android.inputmethod", 1);
		edit.sendPrivateCommand("complete.sendDrawingPoint.com.cylazo.inktextedit.inputpananel", done);
		String written = text(edit.getEditState());
		assertEquals("memo\ufffc", written);
		// The settings item opens the font size seek bar and the spacing buttons. Progress 18 and
		// two spacing_up taps reopen below as fontSize 18 and lineSpacing 2.
		MemoEditActivity.getMenuPopup(activity).getContentView().findViewById(R.id.settings_item).performClick();
		MemoEditActivity.getFontSizeSeekBar(activity).setProgress(18);
		activity.findViewById(R.id.spacing_up).performClick();
		activity.findViewById(R.id.spacing_up).performClick();

		// One save writes three files, the record, a preview image and a thumbnail, and each is
		// checked on disk.
		MemoItem memo = save(activity, notebookId, 1);
		assertTrue(new File(memo.getSavedFilePath()).exists());
		assertTrue(new File(memo.getPreviewImagePath()).exists());
		assertTrue(new File(memo.getThumbImagePath()).exists());

		// Reopening by id reads the record back, and the text, font size and line spacing must all
		// survive the round trip.
		MemoEditActivity reopened = open(notebookId, memo.id);
		assertEquals(memo.id, MemoEditActivity.getCurrentMemo(reopened).id);
		EditState shown = MemoEditActivity.getInkTextView(reopened).getEditState();
		assertEquals(written, text(shown));
		assertEquals(18f, shown.paragraph.fontSize, 0f);
		assertEquals(2f, shown.paragraph.lineSpacing, 0f);
	}

	/** The title-bar Back leaves edit mode only; Done then asks before dropping what was typed. */
	@Test
	public void doneAfterTitleBarBackAsksToSaveATypedMemo() throws Exception {
		MemoEditActivity activity = open(notebook("Ask"), -1);
		MemoEditActivity.getInkTextView(activity).onCreateInputConnection(new EditorInfo()).commitText("First note", 1);
		// back_button does not finish here; the text typed above is what makes done_button raise
		// the save-confirm dialog.
		activity.findViewById(R.id.back_button).performClick();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.done_button).performClick();
		assertEquals(activity.getString(R.string.memo_save_confirm), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aSketchMemoIsSavedWithItsDrawingAndReopens() throws Exception {
		int notebookId = notebook("Sketch");
		MemoEditActivity activity = open(notebookId, -1);
		// type_button switches the new memo to a sketch. The wait also needs the canvas laid out
		// with a width, so the touches below land on a real surface.
		activity.findViewById(R.id.type_button).performClick();
		waitFor(() -> MemoEditActivity.getCurrentMemo(activity).memoType == MemoType.SKETCH_MEMO
				&& MemoEditActivity.getCanvasView(activity).getWidth() > 0);
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// Down, move and up at x 100, 150 and 200 on y 100 make a single stroke.
			MemoEditActivity.getCanvasView(activity).onTouchEvent(MotionEvent.obtain(0, i, actions[i], 100 + 50 * i, 100, 0));
		}
		MemoItem memo = save(activity, notebookId, 1);
		// A sketch is stored as sprites.raw in a folder named after the memo title under the
		// drawings path. The store must count that memo as intact.
		assertTrue(new File(memo.getDrawingsPath() + "/" + memo.title + "/sprites.raw").exists());
		assertTrue("the notebook list counts the saved sketch as intact", store.isMemoFileIntact(memo.id));

		// The canvas is cleared first, so the one object found after reopening has to come from
		// disk through the Dizzy instance.
		MemoEditActivity.getCanvasView(activity).clearAll();
		MemoEditActivity reopened = open(notebookId, memo.id);
		waitFor(() -> Dizzy.instance().getObjectInfos().size() == 1);
		assertEquals(MemoType.SKETCH_MEMO, MemoEditActivity.getCurrentMemo(reopened).memoType);
	}

	/** A picture from the gallery goes into a sketch, comes back with it, and a long press on it opens the popup that turns and deletes it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageInsertedIntoASketchIsSavedAndItsPopupDeletesIt() throws Exception {
		int notebookId = notebook("Photo");
		MemoEditActivity activity = open(notebookId, -1);
		activity.findViewById(R.id.type_button).performClick();
		waitFor(() -> MemoEditActivity.getCanvasView(activity).getWidth() > 0);
		// The insert button shows a source list; item 1 starts a picker activity, which is
		// answered below with a 60 by 40 red PNG in the cache directory.
		MemoEditActivity.getInsertImageButton(activity).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File picked = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The pick is answered with RESULT_OK and the file uri as data, and the picture is
		// inserted at once with its edit popup visible.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(View.VISIBLE, popup(activity).getVisibility());
		MemoItem memo = save(activity, notebookId, 1);

		MemoEditActivity.getCanvasView(activity).clearAll();
		MemoEditActivity reopened = open(notebookId, memo.id);
		waitFor(() -> Dizzy.instance().getObjectInfos().size() == 1);
		ImageInfo image = (ImageInfo) Dizzy.instance().getObjectInfos().get(0);
		// The picture keeps its 60 by 40 size at the origin, so (30,20) is its centre and must be
		// red on the reopened canvas.
		assertEquals(new Rect(0, 0, 60, 40), image.rect);
		DizzyView canvas = MemoEditActivity.getCanvasView(reopened);
		assertEquals(Color.RED, canvas.getBitmap().getPixel(30, 20));

		long now = SystemClock.uptimeMillis();
		// A down with no up, held for one virtual second, is a long press on the picture and
		// brings its popup back.
		canvas.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup popup = popup(reopened);
		assertEquals(View.VISIBLE, popup.getVisibility());
		((ViewGroup) popup.getChildAt(0)).getChildAt(1).performClick();
		assertEquals("turned upright about its centre", Color.RED, canvas.getBitmap().getPixel(30, 45));
		((ViewGroup) popup.getChildAt(0)).getChildAt(2).performClick();
		assertTrue(Dizzy.instance().getObjectInfos().isEmpty());
		assertEquals(Color.WHITE, canvas.getBitmap().getPixel(30, 20));
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	/** DizzyView's photo edit popup: the view that it adds to the sketch container after the canvas and the picture. */
	private static ViewGroup popup(MemoEditActivity activity) {
		return (ViewGroup) ((ViewGroup) MemoEditActivity.getSketchContainer(activity)).getChildAt(2);
	}

	@Test
	public void aMemoMovedToAnotherNotebookTakesItsFilesAlong() throws Exception {
		int from = notebook("From");
		int to = notebook("To");
		// The memo is written under From by the helper, so only the move itself goes through the
		// editor.
		MemoItem memo = memo(from, "From", "move me");
		MemoEditActivity activity = open(from, memo.id);
		MemoEditActivity.getMenuPopup(activity).getContentView().findViewById(R.id.move_item).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the move dialog's list is expected to be the other notebook, To.
		assertEquals("To", choice.getListView().getAdapter().getItem(0));
		shadowOf(choice).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		// After the move, the record points to To, From counts no memos, the text decodes from the
		// file at its new path, and the old file is gone.
		assertEquals(to, store.getNotebookId(memo.id));
		assertEquals(0, store.countMemos(from));
		MemoItem moved = store.getMemo(memo.id);
		assertEquals("move me", text(CanvasCodec.decodeCanvas(FileUtils.readRecordFile(moved.getSavedFilePath()).data)));
		assertFalse(new File(memo.getSavedFilePath()).exists());
		assertTrue(activity.isFinishing());
		// The editor finishes after the move with isAllRefresh set to true in its result intent.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isAllRefresh", false));
	}

	@Test
	public void aDeletedMemoLeavesTheNextOneOpenAndTheLastOneClosesTheEditor() throws Exception {
		int notebookId = notebook("Delete");
		MemoItem first = memo(notebookId, "Delete", "first");
		MemoItem second = memo(notebookId, "Delete", "second");
		MemoEditActivity activity = open(notebookId, first.id);
		// Both deletes run in one editor. The first removes first and shows second; the second
		// removes the last memo, and with no memo left the editor finishes.
		for (MemoItem memo : new MemoItem[] {first, second}) {
			MemoEditActivity.getMenuPopup(activity).getContentView().findViewById(R.id.delete_item).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// && binds tighter than ||, so this means (file no longer intact and shown memo
			// changed) or finishing; the last delete meets it by finishing.
			waitFor(() -> !store.isMemoFileIntact(memo.id) && MemoEditActivity.getCurrentMemo(activity).id != memo.id || activity.isFinishing());
			assertFalse(new File(memo.getSavedFilePath()).exists());
		}
		assertEquals(0, store.countMemos(notebookId));
		assertTrue(activity.isFinishing());
		// The closing result reports the notebook under notebookID, with -1 as the read default if
		// it were missing.
		assertEquals(notebookId, shadowOf(activity).getResultIntent().getIntExtra("notebookID", -1));
	}

	/** A text file that another app shares by its content uri becomes a new memo of the default notebook. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTextFileSharedByItsContentUriBecomesANewMemo() throws Exception {
		int notebookId = notebook("Inbox");
		// The shared file names no notebook, so it goes into the default notebook set here in the
		// preferences.
		Utils.setPreferencesDefaultNotebookID(RuntimeEnvironment.getApplication(), notebookId);
		Uri shared = Uri.parse("content://com.example.files/notes.txt");
		// The content resolver hands out these bytes for the uri, so the editor reads the file's
		// text through the resolver.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new ByteArrayInputStream("shared words".getBytes()));
		ActivityController<MemoEditActivity> controller = Robolectric.buildActivity(MemoEditActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, shared)).setup();
		opened.add(controller);
		waitFor(() -> store.countMemos(notebookId) == 1 && !MemoEditActivity.isSaving(controller.get()));
		// The new memo holds the file's text followed by a newline.
		assertEquals("shared words\n", text(MemoEditActivity.getInkTextView(controller.get()).getEditState()));
	}

	/** The editor's menu asks the launcher for a named shortcut, which reopens the memo through LaunchActivity. */
	@Test
	public void aMemosShortcutReopensItThroughLaunchActivity() throws Exception {
		int notebookId = notebook("Shortcut");
		MemoItem memo = memo(notebookId, "Shortcut", "short");
		MemoEditActivity activity = open(notebookId, memo.id);
		MemoEditActivity.getMenuPopup(activity).getContentView().findViewById(R.id.shortcut_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_et_dialog_input)).setText("Groceries");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Groceries", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// The top running task is set to a launcher component before LaunchActivity handles the
		// shortcut's intent; it then starts the editor for this memo.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		Robolectric.buildActivity(LaunchActivity.class, install.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup();
		// Robolectric records started activities without running them, so the editor intent
		// LaunchActivity started is opened by hand.
		MemoEditActivity reopened = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(memo.id, MemoEditActivity.getCurrentMemo(reopened).id);
		assertEquals("short", text(MemoEditActivity.getInkTextView(reopened).getEditState()));
	}
}
