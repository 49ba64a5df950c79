/*
 * Opens or creates memo_clipboard_record.db at schema version 1 and builds the MemoClipRecord
 * table when the database is first created.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The MemoClipRecord table that MemoClipboardProvider serves.
 */
public final class MemoDatabaseHelper extends SQLiteOpenHelper {

	public MemoDatabaseHelper(final Context context) {
		// A null factory selects the default cursor factory.
		super(context, "memo_clipboard_record.db", null, 1);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE MemoClipRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, memOrder INTEGER, inktextdata BLOB)");
	}

	/**
	 * Empty, so a version change leaves the existing table and rows as they are.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
