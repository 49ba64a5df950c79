/*
 * Drives the notebook list screen under Robolectric from a clean first launch. Each test resets
 * the storage singletons and the app's files, accepts the terms dialog and waits for the three
 * preloaded notebooks. Tests act through covers, long-press menus and dialogs, then check the list
 * rows, the preferences and the folders under the notebooks and backup directories. Work finishes
 * on background threads, so settle polls while advancing the main looper; every started controller
 * is kept so stop can pause, stop and destroy it. Screens this one launches are not run by
 * Robolectric, so tests start them from the recorded intents and feed their results back.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;

import java.io.File;
import java.io.FileInputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DioNoteRecordStoreHolder;
import unnamed.FileUtils;
import unnamed.MemoRecordStore;
import unnamed.NotebookRecordDb;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class NotebookCollectionTest {
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private NotebookCollection collection;
	private ListView list;

	@Before
	public void firstLaunch() throws Exception {
		// Clearing each store's static instance field makes the next getInstance build fresh state
		// instead of reusing the previous test's.
		for (Class<?> store : new Class<?>[] { DioNoteRecordStoreHolder.class, MemoRecordStore.class, NotebookRecordDb.class })
			ReflectionHelpers.setStaticField(store, "instance", null);
		// Removes the parent of baseDir, so no notebooks, memos or backups from an earlier test
		// remain on disk.
		FileUtils.deleteRecursive(new File(DioNotePlusApp.baseDir).getParent());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		collection = start(NotebookCollection.class, null);
		// The terms dialog shows on first launch; both checkboxes are clicked before agree.
		Dialog terms = ShadowDialog.getLatestDialog();
		terms.findViewById(R.id.checkbox_terms).performClick();
		terms.findViewById(R.id.checkbox_policy).performClick();
		terms.findViewById(R.id.btn_agree).performClick();
		list = collection.findViewById(R.id.listView_large_note);
		// Waits for three rows and for the first dialog shown, the terms one, to be closed.
		settle(() -> list.getCount() == 3 && !ShadowDialog.getShownDialogs().get(0).isShowing());
	}

	/** Each screen a test opens ends with it, with what it runs in the background. */
	@After
	public void stop() {
		for (ActivityController<?> controller : opened)
			controller.pause().stop().destroy();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static void settle(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of 20 ms sleep plus 20 ms of looper time, about 5 seconds, before the
		// condition is asserted.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((Cursor) list.getItemAtPosition(i)).getString(7));
		return titles;
	}

	private AlertDialog latest() {
		// Pending main-looper work runs first, so a dialog posted by the last click is the one
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Long-presses the cover of the notebook at position and picks item of its menu. */
	private void notebookMenu(int position, int item) {
		shadowOf(Looper.getMainLooper()).idle();
		// Rows are read from list children, so position counts laid-out rows; the idle above lets
		// the list lay them out.
		list.getChildAt(position).findViewById(R.id.iv_note_cover_mask).performLongClick();
		shadowOf(latest()).clickOnItem(item);
	}

	private void enterAndConfirm(String text) {
		AlertDialog dialog = latest();
		((EditText) dialog.findViewById(R.id.et_et_dialog_input)).setText(text);
		// Fails early if the typed name leaves OK disabled.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void firstLaunchAsksForTheTermsAndImportsThePreloadedNotebooks() {
		assertTrue(collection.getSharedPreferences("DioNote_PREFERENCE", 0).getBoolean("isAgreedTermsOfUse", false));
		// The preloaded notebooks come in this order, and each gets a folder holding notebook.xml.
		assertEquals(Arrays.asList("My Notebook", "Guide", "Travel"), titles());
		assertTrue(new File(DioNotePlusApp.notebooksDir + "/Guide/notebook.xml").exists());
	}

	@Test
	public void createsANotebookFromTheOverflowMenu() throws Exception {
		collection.findViewById(R.id.ab_btn_more).performClick();
		NotebookCollection.getAddLabel(collection).performClick();
		enterAndConfirm("Plans");
		settle(() -> titles().contains("Plans"));
		assertTrue(new File(DioNotePlusApp.notebooksDir + "/Plans/notebook.xml").exists());
	}

	@Test
	public void renamesANotebookFromItsMenu() throws Exception {
		// Menu item 0 renames; position 2 is Travel, and its folder is renamed to Trips.
		notebookMenu(2, 0);
		enterAndConfirm("Trips");
		settle(() -> titles().contains("Trips"));
		assertFalse(titles().contains("Travel"));
		assertTrue(new File(DioNotePlusApp.notebooksDir + "/Trips").isDirectory());
	}

	@Test
	public void deletesANotebookFromItsMenu() throws Exception {
		// Menu item 2 deletes after a confirm; Guide at position 1 and its folder go away.
		notebookMenu(1, 2);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("My Notebook", "Travel"), titles());
		assertFalse(new File(DioNotePlusApp.notebooksDir + "/Guide").exists());
	}

	@Test
	public void sortsTheNotebooksByTitle() throws Exception {
		collection.findViewById(R.id.ab_btn_more).performClick();
		NotebookCollection.getAlignLabel(collection).performClick();
		// Sort item 1 orders by title and is stored as SORT_DLG_SELECTED_IDX 1.
		shadowOf(latest()).clickOnItem(1);
		settle(() -> titles().get(0).equals("Guide"));
		assertEquals(Arrays.asList("Guide", "My Notebook", "Travel"), titles());
		assertEquals(1, collection.getSharedPreferences("DioNote_PREFERENCE", 0).getInt("SORT_DLG_SELECTED_IDX", 0));
	}

	@Test
	public void switchesTheViewModeToTheSmallList() {
		// The view-mode button shows the small list, hides the large one and stores
		// VIEW_MODE_ORDINAL 1.
		collection.findViewById(R.id.ab_btn_view_mode).performClick();
		assertEquals(View.VISIBLE, collection.findViewById(R.id.nc_list_notebook).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(1, collection.getSharedPreferences("DioNote_PREFERENCE", 0).getInt("VIEW_MODE_ORDINAL", 0));
	}

	@Test
	public void changesANotebookCoverToATemplate() {
		notebookMenu(0, 1);
		// Cover menu item 1 opens a dialog whose item 2 starts CreateNotebookActivity for a
		// result.
		shadowOf(latest()).clickOnItem(2);
		Intent chooser = shadowOf(collection).getNextStartedActivityForResult().intent;
		CreateNotebookActivity templates = start(CreateNotebookActivity.class, chooser);
		templates.findViewById(R.id.notebook_template5_image).performClick();
		templates.findViewById(R.id.notebook_template_done).performClick();
		shadowOf(collection).receiveResult(chooser, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		// Template 5 comes back as 5 and is stored in column 8 as 4, the 0-based type.
		assertEquals(4, ((Cursor) list.getItemAtPosition(0)).getInt(8));
	}

	@Test
	public void opensANotebookAndCreatesAMemoInIt() {
		shadowOf(Looper.getMainLooper()).idle();
		// Opening Guide shows its name in the title bar; create memo then starts the editor with
		// request code 4115 and the notebook id from column 0.
		list.getChildAt(1).findViewById(R.id.iv_note_cover_mask).performClick();
		assertEquals("Guide", ((TextView) collection.findViewById(R.id.ab_title)).getText().toString());
		collection.findViewById(R.id.ab_btn_create_memo).performClick();
		ShadowActivity.IntentForResult editor = shadowOf(collection).getNextStartedActivityForResult();
		assertEquals(MemoEditActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(4115, editor.requestCode);
		assertEquals(((Cursor) list.getItemAtPosition(1)).getInt(0), editor.intent.getIntExtra("INTENT_NOTEBOOK_ID", -1));
		assertTrue(editor.intent.getBooleanExtra("INTENT_IS_CREATE_MEMO", false));
	}

	@Test
	public void deletesAMemoFromItsMenu() throws Exception {
		int notebook = ((Cursor) list.getItemAtPosition(1)).getInt(0);
		MemoRecordStore memos = MemoRecordStore.getInstance(collection);
		// Two memo rows are inserted straight into the store, so Guide holds two memos when it is
		// opened.
		memos.insertMemo(notebook, "DioNote_Memo_0", 1, 1, 0, 1);
		memos.insertMemo(notebook, "DioNote_Memo_1", 2, 2, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(1).findViewById(R.id.iv_note_cover_mask).performClick();
		GridView grid = collection.findViewById(R.id.nc_grid_memo);
		// The grid's long-click listener is called directly with a null view; menu item 0 plus the
		// confirm deletes one memo, and the count label drops to 1.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		shadowOf(latest()).clickOnItem(0);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView count = collection.findViewById(R.id.title_memo_count);
		settle(() -> count.getText().toString().equals("1"));
		assertEquals(1, memos.countMemos(notebook));
	}

	@Test
	public void sharesANotebookAndImportsTheFileOpenedWithView() throws Exception {
		// Menu item 4 shares, which finishes asynchronously; the chooser wraps the send intent in
		// EXTRA_INTENT, and its first stream is Travel.dionotebook.
		notebookMenu(2, 4);
		settle(() -> shadowOf(collection).peekNextStartedActivityForResult() != null);
		Intent share = shadowOf(collection).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri file = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		assertTrue(file.getPath().endsWith("/Travel.dionotebook"));

		Intent view = new Intent(Intent.ACTION_VIEW, file);
		// LaunchActivity is made the top task before it handles the VIEW intent; it then starts a
		// NotebookCollection whose dialog is confirmed to import.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(collection, LaunchActivity.class);
		shadowOf((ActivityManager) collection.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		start(LaunchActivity.class, view);
		NotebookCollection importer = start(NotebookCollection.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list = importer.findViewById(R.id.listView_large_note);
		// Importing a name already in use adds a counter: Travel becomes Travel(2), then
		// Travel(3).
		settle(() -> titles().contains("Travel(2)"));
		assertTrue(new File(DioNotePlusApp.notebooksDir + "/Travel(2)/notebook.xml").exists());

		// Another app hands the same file over by a content uri.
		Uri content = Uri.parse("content://com.example.files/Travel.dionotebook");
		shadowOf(collection.getContentResolver()).registerInputStream(content, new FileInputStream(file.getPath()));
		// The cursor answers the display-name query, so the import gets the file name from the
		// content uri.
		RoboCursor name = new RoboCursor();
		name.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
		name.setResults(new Object[][] { { "Travel.dionotebook" } });
		shadowOf(collection.getContentResolver()).setCursor(content, name);
		start(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, content));
		importer = start(NotebookCollection.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list = importer.findViewById(R.id.listView_large_note);
		settle(() -> titles().contains("Travel(3)"));
	}

	@Test
	public void backsUpANotebookToTheSdCard() throws Exception {
		// Menu item 3 backs up and item 0 of the next dialog goes to the SD card; after the toast
		// the backup folder holds one entry, Travel, containing Travel.zip.
		notebookMenu(2, 3);
		shadowOf(latest()).clickOnItem(0);
		settle(() -> ShadowToast.showedToast(collection.getString(R.string.complete_backup)));
		assertTrue(new File(DioNotePlusApp.backupDir, "Travel/Travel.zip").isFile());
		assertEquals(1, new File(DioNotePlusApp.backupDir).list().length);
	}
}
