/*
 * Robolectric tests that back up and restore notebooks end to end: they open a target row on the
 * Settings screen, follow the started intent into Login or MemoSyncActivity, and click through
 * their buttons. setUp clears the singleton record stores and file folders. It fakes mounted
 * storage with free space and a connected Wi-Fi network, and names a temporary folder in the
 * dionote.cloud.dir property. It then creates notebook Trip with two memos and Work with one, each
 * memo holding bytes encoded by canvas. The work runs off the main thread, so the helpers poll
 * with waitFor, idling the main looper until a toast, dialog or view state shows completion.
 * Results are checked by comparing stored memo bytes with freshly encoded ones.
 */
package com.cylazo.dionote.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cylazo.dionote.DioNotePlusApp;
import com.cylazo.dionote.R;
import com.cylazo.dionote.util.Utils;
import com.dropbox.client2.android.AuthActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CanvasCodec;
import unnamed.DioNoteRecordStore;
import unnamed.DioNoteRecordStoreHolder;
import unnamed.EditState;
import unnamed.EvernoteAuthActivity;
import unnamed.EvernoteSession;
import unnamed.FileUtils;
import unnamed.InkStroke;
import unnamed.MemoRecordStore;
import unnamed.Note;
import unnamed.NoteStoreClient;
import unnamed.Notebook;
import unnamed.NotebookInfo;
import unnamed.NotebookManager;
import unnamed.TextChar;
import unnamed.TextElement;

/**
 * Backup and restore of notebooks from the Settings screen, through Login and each target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {
	/**
	 * A fresh temporary folder per test, named as the cloud directory in setUp.
	 */
	@Rule
	public TemporaryFolder cloud = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulls the static instance fields so getInstance builds stores for this test's
		// application instead of returning ones kept from an earlier test.
		for (Class<?> store : new Class<?>[] { DioNoteRecordStoreHolder.class, MemoRecordStore.class })
			ReflectionHelpers.setStaticField(store, "instance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are total, free and available block counts; 100000 of each leaves room,
		// and the full-storage test re-registers with zero free and zero available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		FileUtils.deleteRecursive(DioNotePlusApp.notebooksDir);
		FileUtils.deleteRecursive(DioNotePlusApp.backupDir);
		// The failed-restore check later deletes evernote/resources inside this folder.
		System.setProperty("dionote.cloud.dir", cloud.getRoot().getPath());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// Trip gets two memos and Work one; assertRestored relies on Trip's count of 2.
		notebook("Trip", "DioNote_Memo_1", "DioNote_Memo_2");
		notebook("Work", "DioNote_Memo_1");
	}

	/** A memo of text, with strokes of ink where the text holds '~'. */
	private static byte[] canvas(String text) {
		// Each '~' becomes an InkStroke whose startTime and last sample time come from its index
		// among the items, so strokes at different positions encode differently. For "a~", the
		// stroke has startTime 1 and sampleTimes {0, 0, 30, 41}.
		EditState state = new EditState();
		state.items = new ArrayList();
		for (char c : text.toCharArray()) {
			if (c == '~') {
				InkStroke stroke = new InkStroke();
				stroke.startTime = state.items.size();
				stroke.sampleTimes = new int[] { 0, 0, 30, 40 + state.items.size() };
				state.items.add(stroke);
			} else {
				state.items.add(new TextChar(c));
			}
		}
		// The result is compared byte for byte, so a restore must return exactly the bytes encoded
		// here.
		return CanvasCodec.encodeCanvas(state);
	}

	private static int notebook(String title, String... memos) {
		NotebookInfo info = new NotebookInfo();
		info.folderName = title;
		int id = new NotebookManager(RuntimeEnvironment.getApplication()).saveNotebook(info);
		for (String memo : memos) {
			// Each memo's canvas text is the title followed by the memo name, such as
			// "TripDioNote_Memo_1", so memos of different notebooks never share bytes. The preview
			// file holds just the memo name.
			FileUtils.writeRecordFile(1, 12, canvas(title + memo), Utils.makeSavedFilePath(title, memo));
			FileUtils.writeRecordFile(1, 12, memo.getBytes(), Utils.makePreviewImagePath(title, memo));
			MemoRecordStore.getInstance(RuntimeEnvironment.getApplication()).insertMemo(id, memo, 1, 2, 0, -1);
		}
		return id;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 2000 times with a 10 ms sleep each, about 20 s, then fails and reports the
		// latest toast text to show how far the flow got.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out; last toast " + ShadowToast.getTextOfLatestToast(), i < 2000);
			// Runs tasks that background threads posted to the main looper; without it, their
			// results never reach the UI.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void waitForToast(int text) throws InterruptedException {
		String expected = RuntimeEnvironment.getApplication().getString(text);
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens a target's row of a new Settings screen and returns its Login screen. */
	private static ActivityController<Login> open(int row) {
		// Clicking the row records the started intent instead of running it, so Login is built
		// from that intent by hand.
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(row).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		return Robolectric.buildActivity(Login.class, next).setup();
	}

	private static void check(Login login, String name) {
		ListView list = Login.getNotebookListView(login);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row view fresh and ticks the checkbox of the row whose notebook text
			// equals name; if no row matches, it throws.
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.backup_notebook_item)).getText().toString().equals(name)) {
				((CheckBox) row.findViewById(R.id.checkbox_notebook)).setChecked(true);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static void backup(Login login, String... names) throws InterruptedException {
		login.findViewById(R.id.do_backup).performClick();
		for (String name : names) {
			check(login, name);
		}
		// Runs work posted by the checkbox changes before the backup button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		login.findViewById(R.id.btn_backup_restore).performClick();
		waitForToast(R.string.complete_backup);
	}

	private static void startRestore(Login login, String name) throws InterruptedException {
		// Restore is attempted only after do_restore becomes enabled, since a backup just finished
		// may leave it disabled for a while.
		waitFor(() -> login.findViewById(R.id.do_restore).isEnabled());
		login.findViewById(R.id.do_restore).performClick();
		// Waits until the list of backups has an adapter, because check reads its rows.
		waitFor(() -> Login.getRestoreAdapter(login) != null);
		check(login, name);
		shadowOf(Looper.getMainLooper()).idle();
		login.findViewById(R.id.btn_backup_restore).performClick();
	}

	private void deleteNotebook(String title) {
		NotebookManager manager = new NotebookManager(app);
		manager.deleteNotebook(manager.getNotebookIdByName(title), false);
		// The folder must be gone, so a later restore can only bring it back from the backup.
		assertFalse(new File(DioNotePlusApp.notebooksDir, title).exists());
	}

	private void assertRestored(String title, String memo) {
		DioNoteRecordStore store = DioNoteRecordStoreHolder.getInstance(app);
		// Both memos must be back in the store, and the memo file must match its original encoding
		// exactly.
		assertEquals(2, store.countMemosInNotebook(store.getNotebookIdByTitle(title), true));
		assertArrayEquals(canvas(title + memo), FileUtils.readRecordFile(Utils.makeSavedFilePath(title, memo)).data);
	}

	private void backupDeleteRestore(Login login) throws InterruptedException {
		backup(login, "Trip", "Work");
		deleteNotebook("Trip");
		startRestore(login, "Trip");
		waitForToast(R.string.complete_restore);
		assertRestored("Trip", "DioNote_Memo_2");
	}

	@Test
	public void sdCardBackupOfTwoNotebooksRestoresTheDeletedOne() throws Exception {
		// The SD card target shows the backup/restore chooser as soon as Login opens.
		Login login = open(R.id.st_layout_to_sdcard).get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.backup_restore_choose).getVisibility());
		backupDeleteRestore(login);
		// Work was backed up alongside Trip, as its own zip under the backup folder.
		assertTrue(new File(DioNotePlusApp.backupDir, "Work/Work.zip").isFile());
	}

	@Test
	public void sdCardBackupStopsWhenStorageIsFull() throws Exception {
		// Zero free and zero available blocks make the backup see a full card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		Login login = open(R.id.st_layout_to_sdcard).get();
		login.findViewById(R.id.do_backup).performClick();
		check(login, "Work");
		login.findViewById(R.id.btn_backup_restore).performClick();
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.sdcard_memory_is_full)));
		// The stopped backup must leave no zip behind.
		assertFalse(new File(DioNotePlusApp.backupDir, "Work/Work.zip").exists());
	}

	@Test
	public void sdCardRestoreOfAnExistingTitleAsksBeforeOverwriting() throws Exception {
		Login login = open(R.id.st_layout_to_sdcard).get();
		backup(login, "Work");
		// The device copy now differs from the backup, so only a real overwrite can bring back the
		// original bytes.
		FileUtils.writeRecordFile(1, 12, canvas("changed"), Utils.makeSavedFilePath("Work", "DioNote_Memo_1"));
		startRestore(login, "Work");
		// The latest dialog stops being a progress dialog once the overwrite question appears;
		// that question must name the notebook.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(question).getMessage().toString().contains("Work"));
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.complete_restore);
		assertArrayEquals(canvas("WorkDioNote_Memo_1"), FileUtils.readRecordFile(Utils.makeSavedFilePath("Work", "DioNote_Memo_1")).data);
	}

	@Test
	public void dropboxBackupAndRestoreAfterSignIn() throws Exception {
		ActivityController<Login> controller = open(R.id.st_layout_br_dropbox);
		Login login = controller.get();
		// Backup stays disabled until the user signs in.
		assertFalse(login.findViewById(R.id.do_backup).isEnabled());
		login.findViewById(R.id.lg_btn_log).performClick();
		// Runs the sign-in screen from the intent Login started, then pauses and resumes Login so
		// it passes through onResume after sign-in.
		Robolectric.buildActivity(AuthActivity.class, shadowOf(login).getNextStartedActivity()).create();
		controller.pause().resume();
		backupDeleteRestore(login);
	}

	/** Runs the Evernote sign-in screen that logging in on the screen starts (from a thread of its own). */
	private static void signInToEvernote(Activity screen) throws InterruptedException {
		// Logging in starts the screen from another thread, so the intent is first polled with
		// peek, which leaves it queued, and then consumed.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Robolectric.buildActivity(EvernoteAuthActivity.class, shadowOf(screen).getNextStartedActivity()).create();
	}

	@Test
	public void evernoteBackupAndRestoreAfterSignIn() throws Exception {
		ActivityController<Login> controller = open(R.id.st_layout_br_evernote);
		Login login = controller.get();
		login.findViewById(R.id.lg_btn_log).performClick();
		signInToEvernote(login);
		controller.pause().resume();
		backupDeleteRestore(login);

		// a backup whose zip can't be fetched leaves the notebook on the device as it was
		FileUtils.deleteRecursive(new File(cloud.getRoot(), "evernote/resources").getPath());
		Login.setRestoreAdapter(login, null);
		startRestore(login, "Work");
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.failed_restore);
		assertArrayEquals(canvas("WorkDioNote_Memo_1"), FileUtils.readRecordFile(Utils.makeSavedFilePath("Work", "DioNote_Memo_1")).data);
	}

	/** Opens memo sync from Settings and logs in to Evernote through its sign-in screen. */
	private MemoSyncActivity evernoteMemoSync() throws InterruptedException {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.st_layout_sync_evernote).performClick();
		ActivityController<MemoSyncActivity> controller = Robolectric.buildActivity(MemoSyncActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup();
		MemoSyncActivity sync = controller.get();
		sync.findViewById(R.id.sync_btn_loginout).performClick();
		signInToEvernote(sync);
		controller.pause().resume();
		// Login is treated as done once the memo-sync preferences hold a non-empty
		// MEMO_SYNC_PREF_ID.
		waitFor(() -> !app.getSharedPreferences("EvernoteMEMO_SYNC_PREFERENCE", 0).getString("MEMO_SYNC_PREF_ID", "").isEmpty());
		return sync;
	}

	private static void memoSync(MemoSyncActivity sync) throws InterruptedException {
		// The start button becomes visible once sync is ready. The positive button of the
		// confirmation that follows starts the sync.
		waitFor(() -> sync.findViewById(R.id.sync_btn_start_sync).getVisibility() == View.VISIBLE);
		sync.findViewById(R.id.sync_btn_start_sync).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.complete_sync);
		// No dialog stays open, such as "Sync stopped because of an error. Try again?".
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Clears the toast record so the next waitForToast waits for a new complete_sync toast
		// instead of matching this one.
		ShadowToast.reset();
	}

	@Test
	public void inkMemoMakesTheRoundTripThroughEvernoteMemoSync() throws Exception {
		notebook("Ink", "DioNote_Memo_1");
		// The memo mixes text, ink strokes, a space and a newline, so the round trip must keep
		// strokes in their places.
		FileUtils.writeRecordFile(1, 12, canvas("a~~b c~\nd"), Utils.makeSavedFilePath("Ink", "DioNote_Memo_1"));
		MemoSyncActivity sync = evernoteMemoSync();
		memoSync(sync);
		// The second round runs as on another device, which has never seen the notebook.
		NotebookManager manager = new NotebookManager(app);
		manager.deleteNotebook(manager.getNotebookIdByName("Ink"), true);
		// The second sync must rebuild Ink from Evernote alone, while Trip keeps its two memos
		// without duplicates.
		memoSync(sync);
		DioNoteRecordStore store = DioNoteRecordStoreHolder.getInstance(app);
		assertEquals(2, store.countMemosInNotebook(store.getNotebookIdByTitle("Trip"), true));
		int restored = store.getNotebookIdByTitle("Ink");
		MemoRecordStore memos = MemoRecordStore.getInstance(app);
		// The rebuilt memo may not keep its old title, so the title is read from the notebook's
		// first memo.
		String title = memos.getMemo(memos.findMemoByIndex(0, restored)).title;
		assertArrayEquals(canvas("a~~b c~\nd"), FileUtils.readRecordFile(Utils.makeSavedFilePath("Ink", title)).data);
	}

	@Test
	public void textNoteWrittenInEvernoteComesInOnTheNextMemoSync() throws Exception {
		MemoSyncActivity sync = evernoteMemoSync();
		memoSync(sync);
		EvernoteSession session = EvernoteSession.getInstance(app, null, null, null);
		NoteStoreClient noteStore = session.createNoteStoreClient();
		Note note = new Note();
		note.setTitle("Packing list");
		note.setContent("<en-note>Packing list</en-note>");
		for (Notebook notebook : noteStore.listNotebooks(session.getAuthToken())) {
			// The note goes into the remote notebook named "[DioNote]_" followed by the local
			// title.
			if (notebook.getName().equals("[DioNote]_Trip")) {
				note.setNotebookGuid(notebook.getGuid());
			}
		}
		noteStore.createNote(session.getAuthToken(), note);
		memoSync(sync);
		DioNoteRecordStore store = DioNoteRecordStoreHolder.getInstance(app);
		// The new note arrives as a third memo, saved as DioNote_Memo_3, and its characters spell
		// the note's text.
		assertEquals(3, store.countMemosInNotebook(store.getNotebookIdByTitle("Trip"), true));
		StringBuilder text = new StringBuilder();
		for (Object item : CanvasCodec.decodeCanvas(FileUtils.readRecordFile(Utils.makeSavedFilePath("Trip", "DioNote_Memo_3")).data).items) {
			text.append(((TextElement) item).getChar());
		}
		assertEquals("Packing list", text.toString());
	}
}
