/*
 * Singleton that reads and writes widget records through the content provider at
 * WidgetRecordUri.widgetRecordUri. Each row ties a widget id to a notebook id, memo id, image path
 * and size. Most lookups take a provider row _id, which getRowIdByWidget finds from a widget id,
 * and query that single row by appending it to the URI. The value -1 means "none", both in
 * arguments and in results. The context given on the first getInstance call is the one used for
 * every later call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public final class NotebookRecordDb
{
    private static NotebookRecordDb instance;
    private ContentResolver resolver;
    private SQLiteDatabase database;
    private String[] columns;
    private Context context;
    private MemoRecordStore notebookStore;
    
    private NotebookRecordDb(Context context)
    {
        this.resolver = context.getContentResolver();
        this.database = context.openOrCreateDatabase("dionote_plus_notebook_record.db", 0, null);
        this.columns = loadColumnNames();
        this.context = context;
        this.notebookStore = MemoRecordStore.getInstance(context);
    }
    
    // fills the shared key-name table once from the DataKey values
    private static String[] loadColumnNames()
    {
        // A null first entry means the shared keyNames array is not filled yet. The loop then
        // copies each DataKey value into it in enum order, so the array must hold at least as many
        // entries as DataKey has values.
        if (DataKeys.keyNames[0] == null)
        {
            int i = 0;
            
            DataKey[] keys = DataKey.values();
            int keysCount = keys.length;
            
            for (int j = 0, n = keysCount; j < n; j++, i++)
            {
                DataKey key = keys[j];
                DataKeys.keyNames[i] = key.getValue();
            }
        }
        return DataKeys.keyNames;
    }
    
    public int insertWidgetRecord(int iWidgetID)
    {
        ContentValues cv = new ContentValues();
        
        // A new row starts with notebook id -1, so it has no notebook until updateRecord sets one.
        // The return value is the new row id taken from the URI, or -1 when the insert returned
        // null.
        cv.put("KEY_NOTEBOOK_ID", -1);
        cv.put("KEY_WIDGET_ID", iWidgetID);
        Uri uri = this.resolver.insert(WidgetRecordUri.widgetRecordUri, cv);
        return uri != null ? (int)ContentUris.parseId(uri) : -1;
    }
    
    public int deleteWidgetRecord(int widgetId)
    {
        int nRow = getRowIdByWidget(widgetId);
        // Returns -1 when no row matches or widgetId is -1. Otherwise it returns the provider's
        // count of deleted rows.
        if (nRow == -1 || widgetId == -1)
            return -1;

        Uri deleteUri = ContentUris.withAppendedId(WidgetRecordUri.widgetRecordUri, nRow);
        int numRows = this.resolver.delete(deleteUri, null, null);
        return numRows;
    }
    
    public int updateRecord(int _id, int notebookId, int iMemoID, String imagePath, String widgetSize)
    {
        // Returns 0 without writing when either id is -1. The memo id is always written, while an
        // empty or null image path or size is left out, so the stored value stays as it was. The
        // result is the number of rows updated.
        if (_id == -1 || notebookId == -1)
            return 0;
        
        Uri updateUri = ContentUris.withAppendedId(WidgetRecordUri.widgetRecordUri, _id);
        
        ContentValues cv = new ContentValues();
        if (notebookId != -1)
            cv.put("KEY_NOTEBOOK_ID", notebookId);
        cv.put("KEY_MEMO_ID", iMemoID);
        if (imagePath != null && imagePath.length() > 0)
            cv.put("KEY_IMAGE_PATH", imagePath);
        if (widgetSize != null && widgetSize.length() > 0)
            cv.put("KEY_WIDGET_SIZE", widgetSize);
        return this.resolver.update(updateUri, cv, null, null);
    }
    
    public Bitmap loadMemoImage(int rowId)
    {
        String[] projection = new String[] { "KEY_IMAGE_PATH" };
        String imagePath = "";
        // When rowId is not positive or no row is found, imagePath stays "" and
        // BitmapFactory.decodeFile yields null.
        if (rowId > 0)
        {
            Cursor cs = context.getContentResolver().query(
                ContentUris.withAppendedId(WidgetRecordUri.widgetRecordUri, rowId), projection, null, null, null);
            if (cs != null)
            {
                if (cs.moveToFirst())
                    imagePath = cs.getString(0);
                cs.close();
            }
        }
        
        Bitmap memoImage = BitmapFactory.decodeFile(imagePath);
        return memoImage;
    }
    
    public int[] getWidgetIdsByNotebook(int notebookId)
    {
        String[] projection = new String[] { "KEY_WIDGET_ID" };
        int[] widgetIDs = new int[0];
        // Matches rows whose notebook column equals the number as a quoted string. Returns an
        // empty array when nothing matches.
        String where = "KEY_NOTEBOOK_ID='" + notebookId + "'";
        
        Cursor cs = resolver.query(WidgetRecordUri.widgetRecordUri, projection, where, null, null);
        
        if (cs != null)
        {
            if (cs.moveToFirst())
            {
                int count = cs.getCount();
                widgetIDs = new int[count];
                int i = 0;
                do
                {
                    widgetIDs[i] = cs.getInt(0);
                    i++;
                }
                while (cs.moveToNext());
                cs.close();
            }
        }
        
        if (cs != null)
        {
            cs.close();
        }
        return widgetIDs;
    }
    
    public int[] getWidgetIdsByMemo(int nMemoID)
    {
        String[] projection = new String[] { "KEY_WIDGET_ID" };
        int[] widgetIDs = null;
        // Unlike getWidgetIdsByNotebook, this returns null, not an empty array, when no row
        // matches.
        String where = "KEY_MEMO_ID='" + nMemoID + "'";
        
        Cursor cs = resolver.query(WidgetRecordUri.widgetRecordUri, projection, where, null, null);
        
        if (cs != null)
        {
            if (cs.moveToFirst())
            {
                int count = cs.getCount();
                widgetIDs = new int[count];
                int i = 0;
                do
                {
                    widgetIDs[i] = cs.getInt(0);
                    i++;
                }
                while (cs.moveToNext());
                cs.close();
            }
        }
        
        if (cs != null)
        {
            cs.close();
        }
        return widgetIDs;
    }
    
    /**
     * Takes a provider row id, such as one from getRowIdByWidget, not a widget id. Returns -1 when
     * rowId is not positive or the row is missing.
     */
    public int getNotebookIdByWidget(int rowId)
    {
        String[] projection = new String[] { "KEY_NOTEBOOK_ID" };
        int result = -1;
        if (rowId > 0)
        {
            Cursor cs = context.getContentResolver().query(
                ContentUris.withAppendedId(WidgetRecordUri.widgetRecordUri, rowId), projection, null, null, null);
            if (cs != null)
            {
                if (cs.moveToFirst())
                    result = cs.getInt(0);
                cs.close();
            }
        }
        return result;
    }
    
    public String getWidgetSize(int rowId)
    {
        String[] projection = new String[] { "KEY_WIDGET_SIZE" };
        String widgetSize = "";
        if (rowId > 0)
        {
            Cursor cs = context.getContentResolver().query(
                ContentUris.withAppendedId(WidgetRecordUri.widgetRecordUri, rowId), projection, null, null, null);
            if (cs != null)
            {
                if (cs.moveToFirst())
                    widgetSize = cs.getString(0);
                cs.close();
            }
        }
        
        // A missing row and a null column both come back as "".
        if (widgetSize == null)
            widgetSize = "";
        return widgetSize;
    }
    
    public int getMemoIdByWidget(int widgetId)
    {
        // This one takes a widget id and resolves the row itself. The rowID > 0 check also covers
        // the -1 returned when no row matches.
        int rowID = getRowIdByWidget(widgetId);
        String[] projection = new String[] { "KEY_MEMO_ID" };
        int result = -1;
        if (rowID > 0)
        {
            Cursor cs = context.getContentResolver().query(
                ContentUris.withAppendedId(WidgetRecordUri.widgetRecordUri, rowID), projection, null, null, null);
            if (cs != null)
            {
                if (cs.moveToFirst())
                    result = cs.getInt(0);
                cs.close();
            }
        }
        return result;
    }
    
    public int getNotebookIdForWidget(int widgetId)
    {
        // The result is whatever notebookStore.getMemoIndex gives for the memo id stored for this
        // widget, and that id may be -1.
        int memoID = getMemoIdByWidget(widgetId);
        return notebookStore.getMemoIndex(memoID);
    }
    
    public int getRowIdByWidget(int iWidgetID)
    {
        int iResult = -1;
        String[] projection = new String[] { "_id" };
        String strWhere = "KEY_WIDGET_ID='" + iWidgetID + "'";
        Cursor cs = resolver.query(WidgetRecordUri.widgetRecordUri, projection, strWhere, null, null);
        // When several rows share the widget id, the loop keeps overwriting, so the _id of the
        // last row returned wins.
        if (cs != null && cs.moveToFirst())
        {
            do
            {
                iResult = cs.getInt(0);
            }
            while (cs.moveToNext());
            cs.close();
        }
        else
            iResult = -1;
        if (cs != null)
        {
            cs.close();
        }
        return iResult;
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NotebookRecordDb getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotebookRecordDb(context);
        }
        return instance;
    }
    
    public static int getDefaultNotebookId(Context context)
    {
        // Mode 0 is the private preferences mode. Returns -1 when no default has been stored.
        SharedPreferences sp = context.getSharedPreferences("DioNote_PREFERENCE", 0);
        return sp.getInt("defaultNotebookId", -1);
    }
    
}
