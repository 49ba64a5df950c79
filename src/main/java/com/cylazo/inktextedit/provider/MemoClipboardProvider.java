/*
 * Exposes one SQLite database through content URIs whose authority is the app's package name plus
 * this class's simple name. onCreate builds the authority, the base uri and a matcher that assigns
 * code 1 to the MemoClipRecord collection and code 2 to a single numeric row. It also opens the
 * database through MemoDatabaseHelper. Each operation takes the table name from the URI's first
 * path segment and, for code 2, restricts rows to that _id. insert, update and delete notify
 * observers of the URI, and query cursors register for those notifications. The static fields keep
 * their empty defaults until onCreate has run.
 */
package com.cylazo.inktextedit.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.MemoDatabaseHelper;

public class MemoClipboardProvider extends ContentProvider 
{
	/**
	 * Set in onCreate, e.g. package com.example.app yields com.example.app.MemoClipboardProvider.
	 */
	public static String authority = "";
	public static Uri uri = Uri.EMPTY;
	private static UriMatcher uriMatcher;
	public static HashMap projectionMap;

	private SQLiteDatabase database;

	@Override
	public boolean onCreate()
	{		
		Context context = getContext();
		String packageName = context.getPackageName() + "." + getClass().getSimpleName(); 
		authority = packageName;
		uri = Uri.parse("content://" + authority + "/MemoClipRecord");

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "MemoClipRecord", 1);
		uriMatcher.addURI(authority, "MemoClipRecord/#", 2);

		// query maps requested columns through this table of the four columns it serves.
		projectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("title", "title");
		projectionMap.put("memOrder", "memOrder");
		projectionMap.put("inktextdata", "inktextdata");

		MemoDatabaseHelper dbH = new MemoDatabaseHelper(context);
		database = dbH.getWritableDatabase();

		// Reports whether a writable database was opened.
		return (database == null)? false:true;
	}

	@Override
	public String getType(Uri uri) 
	{
		// Collection URIs get a dir MIME type and row URIs an item type; any other URI throws.
		switch (uriMatcher.match(uri))
		{
		case 1: 
			return "vnd.android.cursor.dir/vnd.ink_text_editor.memo_clipboard";
		case 2: 
			return "vnd.android.cursor.item/vnd.ink_text_editor.memo_clipboard_item";
		default:
			throw new IllegalArgumentException("Unsupported URI:" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		switch (uriMatcher.match(uri))
		{
		case 1:
		case 2:
			// Null values skip the insert and fall through to the SQLException below.
			if (values == null) break;

			String tableName = uri.getPathSegments().get(0);
			// SQLite returns −1 on failure, which also ends in the SQLException.
			long rowId = database.insert(tableName, null, values);
			if (rowId > 0) 
			{
				// The new row id is appended to the given URI, e.g. .../MemoClipRecord/7, and that
				// URI is notified and returned.
				Uri node = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(node, null);
				return node;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) 
	{
		SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
		sqliteQueryBuilder.setStrict(true);
		
		String tableName = uri.getPathSegments().get(0);
		sqliteQueryBuilder.setTables(tableName);
		
		String id;
		switch (uriMatcher.match(uri))
		{
		case 1:
			sqliteQueryBuilder.setProjectionMap(projectionMap);
			break;

		case 2:
			id = uri.getPathSegments().get(1);
			sqliteQueryBuilder.setProjectionMap(projectionMap);
			// The # pattern matches only numeric segments, so id is digits; the builder combines
			// this with the caller's selection using AND.
			sqliteQueryBuilder.appendWhere("_id=" + id);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Cursor cursor = sqliteQueryBuilder.query(database, projection, selection,
				selectionArgs, null, null, sortOrder);

		// Ties the cursor to the URI so that changes notified by insert, update or delete reach
		// its observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
			
		return cursor;
	}

	@Override
	public int delete(Uri uri, String where, String[] wArgs) 
	{
		int count ;
		String tableName = uri.getPathSegments().get(0);

		switch (uriMatcher.match(uri))
		{
		case 1: 
			count = database.delete(tableName, where, wArgs);
			break;
		case 2:
			String id = uri.getPathSegments().get(1);
			// The caller's clause is parenthesized so an OR inside it can't widen the id match,
			// e.g. id 5 and "title=?" give "_id = 5 AND (title=?)".
			String whereClause = "_id = " + id;
			if (!TextUtils.isEmpty(where))
				whereClause += " AND (" + where + ")";

			count = database.delete(tableName, whereClause, wArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, 
			String[] wArgs) 
	{
		int count;
		String tableName = uri.getPathSegments().get(0);

		switch (uriMatcher.match(uri)) 
		{
		case 1:
			count = database.update(tableName, values, where, wArgs);
			break;
			
		case 2:
			String id = uri.getPathSegments().get(1);
			// Same id restriction and parenthesizing as in delete.
			String whereClause = "_id = " + id;
			if (!TextUtils.isEmpty(where))
				whereClause += " AND (" + where + ")";

			count = database.update(tableName, values, whereClause, wArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies even when no row was updated.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

}
