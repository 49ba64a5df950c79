/*
 * Opens the search history database and creates its single table on first use; onUpgrade leaves
 * existing tables unchanged.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SearchHistoryDbHelper extends SQLiteOpenHelper{

	private Context context;
	private boolean initialized = false;
	
	public SearchHistoryDbHelper(final Context context){
		super(context, "dionote_plus_search_histroy_record.db", null, 1);
		
		this.context = context;

	}
	
	
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		
		
		// Each row keeps a search type, the BLOB that SearchHistoryAdapter decodes as strokes, and
		// a time.
		db.execSQL("CREATE TABLE SearchHistoryRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
				"KEY_SEARCH_TYPE INTEGER , " +
				"KEY_SEARCH_DATA BLOB , " + 
				"KEY_SEARCH_TIME LONG " + 
				" ) ");
		
		
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		
	}
	

}
