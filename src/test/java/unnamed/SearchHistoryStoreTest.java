package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryStoreTest {
    private static long add(SearchHistoryDb db, long time, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("KEY_SEARCH_TYPE", 1);
        values.put("KEY_SEARCH_TIME", time);
        values.put("KEY_SEARCH_DATA", data);
        return ContentUris.parseId(db.contentResolver.insert(SearchHistoryUri.CONTENT_URI, values));
    }

    /** The search screen lists rows newest first, drops the last one at its cap and restores a row from its blob. */
    @Test
    public void lastRowIsTheOldestAndEachRowGivesBackItsQuery() throws Exception {
        Field instance = SearchHistoryDb.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SearchHistoryDb db = SearchHistoryDb.getInstance(RuntimeEnvironment.getApplication());
        byte[] query = CanvasCodecTest.memoBytes();
        long oldest = add(db, 100, new byte[]{1});
        long newest = add(db, 300, query);
        add(db, 200, new byte[]{2});

        Cursor rows = db.contentResolver.query(SearchHistoryUri.CONTENT_URI, db.projection, null, null, "KEY_SEARCH_TIME DESC");
        rows.moveToFirst();
        assertEquals(newest, rows.getInt(SearchColumns.idColumn));
        assertArrayEquals(query, rows.getBlob(SearchColumns.dataColumn));
        rows.moveToLast();
        assertEquals(oldest, rows.getInt(SearchColumns.idColumn));
        rows.close();

        db.deleteRecord((int) oldest);
        Cursor row = db.contentResolver.query(SearchHistoryUri.CONTENT_URI, new String[]{"KEY_SEARCH_DATA"}, "_id = " + newest, null, null);
        row.moveToFirst();
        assertEquals(5, CanvasCodec.decodeCanvas(row.getBlob(0)).items.size());
        row.close();
        Cursor left = db.contentResolver.query(SearchHistoryUri.CONTENT_URI, db.projection, null, null, null);
        assertEquals(2, left.getCount());
        left.close();
    }
}
