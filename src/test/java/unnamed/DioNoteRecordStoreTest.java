/*
 * Tests DioNoteRecordStore's notebook table, read through the store and through the content
 * resolver, along with memo counts drawn from MemoRecordStore. setUp clears the static instance
 * fields of DioNoteRecordStoreHolder and MemoRecordStore by reflection, so each test gets stores
 * built over its own application. Helpers insert notebooks at the next order index, add memos that
 * are optionally marked deleted, and collect cover titles from a cursor. Tests cover sort codes,
 * marking versus purging, memo indexes after a purge, partial field updates, default title
 * numbering, per-user sync records and the clipboard provider.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DioNoteRecordStoreTest {
	private DioNoteRecordStore store;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		// Without this reset, getInstance would return the store built in an earlier test,
		// together with that test's rows.
		Field instance = DioNoteRecordStoreHolder.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field memoStore = MemoRecordStore.class.getDeclaredField("instance");
		memoStore.setAccessible(true);
		memoStore.set(null, null);
		store = DioNoteRecordStoreHolder.getInstance(RuntimeEnvironment.getApplication());
		resolver = store.contentResolver;
	}

	private int add(String title, long created, long modified) {
		// Inserting at nextOrderIdx makes insertion order the default order. The last argument, 2,
		// is the cover image type that the first test reads back.
		return store.insertNotebook(store.nextOrderIdx(), created, modified, title, 2);
	}

	private void addMemo(int notebookId, int deleted) {
		MemoRecordStore memos = MemoRecordStore.getInstance(RuntimeEnvironment.getApplication());
		// Passing false to deleteMemo marks the memo deleted instead of purging it, matching
		// deleteNotebook.
		int id = memos.insertMemo(notebookId, "memo" + memos.countMemos(notebookId), 1, 1, 0, 0);
		if (deleted == 1) memos.deleteMemo(id, false);
	}

	private List<String> titles(Cursor cursor) {
		List<String> titles = new ArrayList<String>();
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(cursor.getColumnIndexOrThrow("KEY_COVER_TITLE_STRING")));
		}
		cursor.close();
		return titles;
	}

	/** The notebook's row among all rows, deleted ones too; after the last row when there is none. */
	private Cursor row(int id) {
		// Sort code 0 with false includes marked rows. The loop stops on the matching id or past
		// the last row, and the cursor is left there for the caller.
		Cursor cursor = store.queryNotebooks(null, null, 0, false);
		while (cursor.moveToNext() && cursor.getInt(ColumnIndexes.idIndex) != id) {
		}
		return cursor;
	}

	@Test
	public void notebooksReadBackThroughProviderInOrderAndBySortCode() {
		int b = add("Beta", 200, 900);
		add("alpha", 300, 100);
		add("Gamma", 100, 500);
		// The provider returns the rows in insertion order.
		assertEquals(Arrays.asList("Beta", "alpha", "Gamma"), titles(resolver.query(NotebookRecordContract.contentUri, null, null, null, null)));
		// Codes 4 and 7 give alpha, Beta, Gamma, which fits both created time descending (300,
		// 200, 100) and case-insensitive title order.
		assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), titles(store.queryNotebooks(null, null, 4, true)));
		assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), titles(store.queryNotebooks(null, null, 7, true)));
		// Code 6 gives Beta, Gamma, alpha, which is modified time descending: 900, 500, 100.
		assertEquals(Arrays.asList("Beta", "Gamma", "alpha"), titles(store.queryNotebooks(null, null, 6, true)));
		Cursor cursor = row(b);
		assertEquals(b, cursor.getInt(ColumnIndexes.idIndex));
		assertEquals(200, cursor.getLong(ColumnIndexes.createdTimeIndex));
		assertEquals(900, cursor.getLong(ColumnIndexes.modifiedTimeIndex));
		assertEquals(2, cursor.getInt(ColumnIndexes.coverImageTypeIndex));
		assertEquals(0, cursor.getInt(ColumnIndexes.memoCountIndex));
		cursor.close();
		// After three inserts the next order index is 3.
		assertEquals(3, store.nextOrderIdx());
	}

	@Test
	public void deleteMarksOrPurgesAndOnlyLiveRowsCount() {
		int marked = add("Marked", 1, 1);
		int purged = add("Purged", 2, 2);
		add("Live", 3, 3);
		store.deleteNotebook(marked, false);
		store.deleteNotebook(purged, true);
		// Column 10 reads 1 for the marked row.
		assertEquals(1, row(marked).getInt(10));
		// A purged row is gone even from the query that includes marked rows.
		assertTrue(row(purged).isAfterLast());
		assertEquals(Arrays.asList("Live"), titles(store.queryNotebooks(null, null, 4, true)));
		assertEquals(Arrays.asList("Marked", "Live"), titles(store.queryNotebooks(null, null, 0, false)));
		// The count and the existence checks skip marked rows, yet a lookup by id still returns
		// the marked notebook's title.
		assertEquals(1, store.getNotebookCount());
		assertFalse(store.existsNotebook(marked));
		assertFalse(store.existsCoverTitle("Marked"));
		assertEquals("Marked", store.getCoverTitleById(marked));
	}

	@Test
	public void purgingAMarkedMemoShiftsTheLaterIndexesOnceAndNoNotebookFindsNone() {
		MemoRecordStore memos = MemoRecordStore.getInstance(RuntimeEnvironment.getApplication());
		int id = add("Trip", 1, 1);
		int first = memos.insertMemo(id, "memo0", 1, 1, 0, 0);
		int second = memos.insertMemo(id, "memo1", 1, 1, 0, 0);
		int third = memos.insertMemo(id, "memo2", 1, 1, 0, 0);
		// The memo is marked and then purged. The later indexes shift down once, so 1 becomes 0
		// and 2 becomes 1, not twice.
		memos.deleteMemo(first, false);
		memos.deleteMemo(first, true);
		assertEquals(0, memos.getMemoIndex(second));
		assertEquals(1, memos.getMemoIndex(third));
		assertEquals(-1, memos.findMemoByIndex(0, -1));
	}

	@Test
	public void memoCountsAndFieldUpdatesLeaveUnsetColumns() {
		int id = add("Trip", 1, 1);
		addMemo(id, 0);
		addMemo(id, 0);
		addMemo(id, 1);
		addMemo(add("Other", 1, 1), 0);
		// True counts only live memos, 2 of them. False also counts the marked one, giving 3. The
		// memo in Other is never counted.
		assertEquals(2, store.countMemosInNotebook(id, true));
		assertEquals(3, store.countMemosInNotebook(id, false));
		assertEquals(2, store.countMemosInNotebookByTitle("Trip"));
		// The empty strings, the -1 values and the null leave their columns unchanged, so the row
		// keeps title Trip, cover type 2 and memo count 2.
		store.updateNotebookFields(id, "", "", "", 2, -1L, null, -1, -1);
		Cursor cursor = row(id);
		assertEquals(2, cursor.getInt(ColumnIndexes.memoCountIndex));
		assertEquals("Trip", cursor.getString(ColumnIndexes.coverTitleIndex));
		assertEquals(2, cursor.getInt(ColumnIndexes.coverImageTypeIndex));
		// The title changes to "Trip 2", while the -1 leaves the cover type at 2.
		store.updateNotebookCover(id, 50, "Trip 2", -1);
		assertEquals(id, store.getNotebookIdByTitle("Trip 2"));
		assertEquals(2, store.getCoverImageType(id));
	}

	@Test
	public void titleLookups() {
		// With no notebooks the default title has no number. With the base title and "(2)" both
		// taken, the next one is "(3)".
		assertEquals("My Notebook", store.nextDefaultCoverTitle());
		int id = add("My Notebook", 1, 1);
		add("My Notebook(2)", 1, 1);
		assertEquals("My Notebook(3)", store.nextDefaultCoverTitle());
		assertEquals(id, store.getNotebookIdByTitle("My Notebook"));
		assertEquals(-1, store.getNotebookIdByTitle("Nope"));
		assertNull(store.getCoverTitleById(999));
		// For an unknown id, the sync string is empty while the title lookup gives null.
		assertEquals("", store.getEvernoteId(999));
	}

	@Test
	public void syncRecordsKeepOneEntryPerUser() {
		int id = add("Sync", 1, 1);
		// An empty resource id stores nothing that shows up in the sync string.
		store.updateSyncRecord(id, "bob", "", 100);
		assertEquals("", store.getEvernoteId(id));
		store.updateSyncRecord(id, "bob", "g1", 100);
		store.updateSyncRecord(id, "ann", "g2", 200);
		// Bob's entry keeps g1 and takes the new time 300, so each user keeps one entry. Entries
		// are written as user/id/time and joined by newlines.
		store.updateSyncRecord(id, "bob", "", 300);
		assertEquals("bob/g1/300\nann/g2/200", store.getEvernoteId(id));
		assertEquals(Arrays.asList("g2"), store.getSyncResourceIds("ann"));
	}

	@Test
	public void clipboardProviderStoresClips() {
		// The clipboard provider keeps a row that a query reads back with its title and its blob.
		Uri uri = Uri.parse("content://com.cylazo.dionote.MemoClipboardProvider/MemoClipRecord");
		ContentValues values = new ContentValues();
		values.put("title", "clip");
		values.put("inktextdata", new byte[] { 1, 2 });
		resolver.insert(uri, values);
		Cursor cursor = resolver.query(uri, new String[] { "title", "inktextdata" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("clip", cursor.getString(0));
		assertEquals(2, cursor.getBlob(1).length);
		cursor.close();
	}
}
