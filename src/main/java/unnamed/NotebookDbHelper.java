/*
 * Opens the notebook database and, when the file is first created, builds three tables. These are
 * notebooks, memos linked to a notebook by KEY_NOTEBOOK_ID, and widget records that hold a
 * notebook id, a memo id and an image path. Each table has an autoincrement _id, and the widget
 * references default to -1.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotebookDbHelper extends SQLiteOpenHelper {

	private Context context;
	private boolean initialized = false;

	public NotebookDbHelper(final Context context) {
		// Columns declared LONG get NUMERIC affinity in SQLite, so millisecond times are stored as
		// integers. KEY_IS_SINGLE_PAGE defaults to -1, which SearchResultGridAdapter treats as
		// single-page.
		super(context, "dionote_plus_notebook_record.db", null, 1);
		this.context = context;
	}

	/*
	 *  데이터베이스 설정
	 *  	1. 노트북
	 *  	2. 메모
	 *  	3. 위젯 
	 */
	@Override
	public final void onCreate(final SQLiteDatabase db) {

		// 노트북
		db.execSQL("CREATE TABLE NotebookRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT "
				+ ", KEY_EVERNOTE_ID TEXT "
				+ ", KEY_GOOGLE_ID TEXT "
				+ ", KEY_DROPBOX_ID TEXT "
				+ ", KEY_ORDER_IDX INTEGER "
				+ ", KEY_CREATED_TIME LONG "
				+ ", KEY_MODIFIED_TIME LONG "
				+ ", KEY_COVER_TITLE_STRING TEXT "
				+ ", KEY_COVER_IMAGE_TYPE INTEGER "
				+ ", KEY_MEMO_COUNT INTEGER "
				+ ", KEY_IS_DELETED INTEGER  ) ");

		// 메모
		db.execSQL("CREATE TABLE MemoRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT "
				+ ", KEY_MEMO_INDEX INTEGER "
				+ ", KEY_NOTEBOOK_ID INTEGER "
				+ ", KEY_MEMO_TITLE TEXT "
				+ ", KEY_CREATED_TIME LONG "
				+ ", KEY_MODIFIED_TIME LONG "
				+ ", KEY_MEMO_TYPE INTEGER "
				+ ", KEY_EVERNOTE_ID TEXT "
				+ ", KEY_GOOGLE_ID TEXT "
				+ ", KEY_DROPBOX_ID TEXT "
				+ ", KEY_IS_DELETED_MEMO INTEGER "
				+ ", KEY_STROKE_INFO TEXT "
				+ ", KEY_IS_SINGLE_PAGE INTEGER DEFAULT -1 ) ");

		// 위젯
		db.execSQL("CREATE TABLE WidgetRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT" 
				+ ", KEY_WIDGET_ID INTEGER DEFAULT -1" 
				+ ", KEY_WIDGET_SIZE TEXT "
				+ ", KEY_NOTEBOOK_ID INTEGER DEFAULT -1" 
				+ ", KEY_MEMO_ID INTEGER DEFAULT -1" 
				+ ", KEY_IMAGE_PATH TEXT  ) ");
	}

	/**
	 * Called only when an existing file's version is below the one passed to super; the body is
	 * empty, so tables created earlier keep their columns.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
	}
}
