/*
 * A content provider that exposes three SQLite tables (notebooks, memos and widgets) under one
 * authority. Each table has a collection URI and a numeric single-row URI, which the static
 * UriMatcher maps to codes 1 to 6. onCreate opens one database handle, and every other method
 * relies on it having run. Each method takes the table name from the first path segment and, for
 * single-row codes, the row id from the second. Writes notify observers of the affected URI, and
 * query cursors register on the requested URI so they see those notifications.
 */
package com.cylazo.dionote.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.NotebookDbHelper;

public class NotebookProvider extends ContentProvider {

	/**
	 * The # wildcard matches only a numeric segment, so "NotebookRecord/abc" yields NO_MATCH, and
	 * every method then throws IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * These are identity column maps. Once a map is set on a SQLiteQueryBuilder, a requested
	 * column that is not a key is rejected, so a new column must be added here before queries can
	 * name it.
	 */
	private static HashMap notebookProjectionMap;

	private static HashMap memoProjectionMap;

	private static HashMap widgetProjectionMap;

	/**
	 * Opened once in onCreate and shared by insert, delete, update and query; none of them reopens
	 * it.
	 */
	private SQLiteDatabase database;

	private NotebookDbHelper databaseHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.cylazo.dionote.dionote_plus", "NotebookRecord", 1);
		uriMatcher.addURI("com.cylazo.dionote.dionote_plus", "NotebookRecord/#", 2);

		uriMatcher.addURI("com.cylazo.dionote.dionote_plus", "MemoRecord", 3);
		uriMatcher.addURI("com.cylazo.dionote.dionote_plus", "MemoRecord/#", 4);

		uriMatcher.addURI("com.cylazo.dionote.dionote_plus", "WidgetRecord", 5);
		uriMatcher.addURI("com.cylazo.dionote.dionote_plus", "WidgetRecord/#", 6);

		notebookProjectionMap = new HashMap();
		notebookProjectionMap.put("_id", "_id");
		notebookProjectionMap.put("KEY_EVERNOTE_ID", "KEY_EVERNOTE_ID");
		notebookProjectionMap.put("KEY_GOOGLE_ID", "KEY_GOOGLE_ID");
		notebookProjectionMap.put("KEY_DROPBOX_ID", "KEY_DROPBOX_ID");
		notebookProjectionMap.put("KEY_ORDER_IDX", "KEY_ORDER_IDX");
		notebookProjectionMap.put("KEY_CREATED_TIME", "KEY_CREATED_TIME");
		notebookProjectionMap.put("KEY_MODIFIED_TIME", "KEY_MODIFIED_TIME");
		notebookProjectionMap.put("KEY_COVER_TITLE_STRING", "KEY_COVER_TITLE_STRING");
		notebookProjectionMap.put("KEY_COVER_IMAGE_TYPE", "KEY_COVER_IMAGE_TYPE");
		notebookProjectionMap.put("KEY_MEMO_COUNT", "KEY_MEMO_COUNT");
		notebookProjectionMap.put("KEY_IS_DELETED", "KEY_IS_DELETED");

		memoProjectionMap = new HashMap();
		memoProjectionMap.put("_id", "_id");
		memoProjectionMap.put("KEY_MEMO_INDEX", "KEY_MEMO_INDEX");
		memoProjectionMap.put("KEY_NOTEBOOK_ID", "KEY_NOTEBOOK_ID");
		memoProjectionMap.put("KEY_MEMO_TITLE", "KEY_MEMO_TITLE");
		memoProjectionMap.put("KEY_CREATED_TIME", "KEY_CREATED_TIME");
		memoProjectionMap.put("KEY_MODIFIED_TIME", "KEY_MODIFIED_TIME");
		memoProjectionMap.put("KEY_MEMO_TYPE", "KEY_MEMO_TYPE");
		memoProjectionMap.put("KEY_EVERNOTE_ID", "KEY_EVERNOTE_ID");
		memoProjectionMap.put("KEY_GOOGLE_ID", "KEY_GOOGLE_ID");
		memoProjectionMap.put("KEY_DROPBOX_ID", "KEY_DROPBOX_ID");
		memoProjectionMap.put("KEY_IS_DELETED_MEMO", "KEY_IS_DELETED_MEMO");
		memoProjectionMap.put("KEY_STROKE_INFO", "KEY_STROKE_INFO");
		memoProjectionMap.put("KEY_IS_SINGLE_PAGE", "KEY_IS_SINGLE_PAGE");

		widgetProjectionMap = new HashMap();
		widgetProjectionMap.put("_id", "_id");
		widgetProjectionMap.put("KEY_WIDGET_ID", "KEY_WIDGET_ID");
		widgetProjectionMap.put("KEY_WIDGET_SIZE", "KEY_WIDGET_SIZE");
		widgetProjectionMap.put("KEY_NOTEBOOK_ID", "KEY_NOTEBOOK_ID");
		widgetProjectionMap.put("KEY_MEMO_ID", "KEY_MEMO_ID");
		widgetProjectionMap.put("KEY_IMAGE_PATH", "KEY_IMAGE_PATH");

	}

	@Override
	public boolean onCreate() {
		boolean result = true;
		databaseHelper = new NotebookDbHelper(getContext());

		if (databaseHelper != null) {
			database = databaseHelper.getWritableDatabase();
			// Sets the locale for locale-sensitive collation from the device configuration at
			// creation time.
			database.setLocale(this.getContext().getResources().getConfiguration().locale);
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;

		// 1/2: notebooks, 3/4: memos, 5/6: widgets (even codes address a single row)
		switch (uriMatcher.match(uri)) {
		case 1:
			result = "vnd.android.cursor.dir/vnd.cylazo.dionote_plus_notebook_record";
			break;

		case 2:
			result = "vnd.android.cursor.item/vnd.cylazo.dionote_plus_notebook_record_item";
			break;

		case 3:
			result = "vnd.android.cursor.dir/vnd.cylazo.dionote_plus_memo_record";
			break;

		case 4:
			result = "vnd.android.cursor.item/vnd.cylazo.dionote_plus_memo_record_item";
			break;

		case 5:
			result = "vnd.android.cursor.dir/vnd.cylazo.dionote_plus_memo_widget_record";
			break;

		case 6:
			result = "vnd.android.cursor.item/vnd.cylazo.dionote_plus_memo_widget_record_item";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Reapplied on every call, as in delete, update and query, so a locale change made after
		// onCreate takes effect before the statement runs.
		database.setLocale(this.getContext().getResources().getConfiguration().locale);

		Uri resultUri = null;
		long insertedRow = -1;

		switch (uriMatcher.match(uri)) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:

			if (values != null) {
				// The first path segment doubles as the table name, so ".../MemoRecord" inserts
				// into the table MemoRecord; table names must match these path words.
				String tableName = uri.getPathSegments().get(0);
				// SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as
				// success below.
				insertedRow = database.insert(tableName, null, values);

				if (insertedRow > 0) {
					// The new row id is appended to the request URI, so inserting row 7 via
					// ".../MemoRecord" returns and notifies ".../MemoRecord/7".
					resultUri = ContentUris.withAppendedId(uri, insertedRow);
					getContext().getContentResolver().notifyChange(resultUri, null);
				}
			}

			// This also covers null values: insertedRow keeps its initial -1, so an insert with no
			// values throws instead of returning null.
			if (insertedRow <= 0) {
				throw new IllegalArgumentException("Failed to insert row into " + uri);
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database.setLocale(this.getContext().getResources().getConfiguration().locale);

		int result = 0;
		String tableName = uri.getPathSegments().get(0);

		switch (uriMatcher.match(uri)) {
		case 1:
			result = database.delete(tableName, selection, selectionArgs);
			break;

		case 2:
			String notebookId = uri.getPathSegments().get(1);
			// The URI id pins the row and any caller selection is ANDed inside parentheses. For
			// example, "NotebookRecord/3" with selection "KEY_IS_DELETED=1" becomes "_id=3 AND
			// (KEY_IS_DELETED=1)". The selectionArgs bind only to placeholders in the caller's
			// part.
			result = database.delete(tableName,
					"_id=" + notebookId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		case 3:
			result = database.delete(tableName, selection, selectionArgs);
			break;

		case 4:
			String memoId = uri.getPathSegments().get(1);
			result = database.delete(tableName,
					"_id=" + memoId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		case 5:
			result = database.delete(tableName, selection, selectionArgs);
			break;

		case 6:
			String widgetId = uri.getPathSegments().get(1);
			result = database.delete(tableName,
					"_id=" + widgetId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notification goes to the request URI after any matched delete, even when zero rows were
		// removed.
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		database.setLocale(this.getContext().getResources().getConfiguration().locale);

		int result = 0;
		String tableName = uri.getPathSegments().get(0);

		switch (uriMatcher.match(uri)) {
		case 1:
			result = database.update(tableName, values, selection, selectionArgs);
			break;

		case 2:
			// Builds the same "_id=<id> AND (selection)" clause as delete, so a single-row URI
			// never updates other rows.
			String notebookId = uri.getPathSegments().get(1);
			result = database.update(tableName, values,
					"_id=" + notebookId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		case 3:
			result = database.update(tableName, values, selection, selectionArgs);
			break;

		case 4:
			String memoId = uri.getPathSegments().get(1);
			result = database.update(tableName, values,
					"_id=" + memoId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		case 5:
			result = database.update(tableName, values, selection, selectionArgs);
			break;

		case 6:
			String widgetId = uri.getPathSegments().get(1);
			result = database.update(tableName, values,
					"_id=" + widgetId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers are notified regardless of how many rows changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		database.setLocale(this.getContext().getResources().getConfiguration().locale);

		Cursor result = null;
		String orderBy = null;
		String table = uri.getPathSegments().get(0);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The table name again comes from the first path segment, so the builder reads from the
		// table that matches the URI.
		qb.setTables(table);

		// 1: notebook table, 2: memo table, 3: widget table (widgets have no default order)
		int toggle = -1;
		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setProjectionMap(notebookProjectionMap);
			toggle = 1;
			break;

		case 2:
			String id = uri.getPathSegments().get(1);
			qb.setProjectionMap(notebookProjectionMap);
			// The builder combines this fragment with the caller's selection using AND at query
			// time, so a row URI can only return that row.
			qb.appendWhere("_id=" + id);
			toggle = 1;
			break;

		case 3:
			qb.setProjectionMap(memoProjectionMap);
			toggle = 2;
			break;

		case 4:
			id = uri.getPathSegments().get(1);
			qb.setProjectionMap(memoProjectionMap);
			qb.appendWhere("_id=" + id);
			toggle = 2;
			break;

		case 5:
			qb.setProjectionMap(widgetProjectionMap);
			toggle = 3;
			break;

		case 6:
			id = uri.getPathSegments().get(1);
			qb.setProjectionMap(widgetProjectionMap);
			qb.appendWhere("_id=" + id);
			toggle = 3;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		switch (toggle) {
		case 1:
			// A caller's sortOrder wins. Otherwise notebooks sort by KEY_ORDER_IDX and memos by
			// KEY_MEMO_INDEX. Widgets, with toggle 3, fall to the default branch and keep a null
			// orderBy, which leaves row order to SQLite.
			orderBy = TextUtils.isEmpty(sortOrder) ? "KEY_ORDER_IDX ASC" : sortOrder;
			break;

		case 2:
			orderBy = TextUtils.isEmpty(sortOrder) ? "KEY_MEMO_INDEX ASC" : sortOrder;
			break;

		default:
		}

		// No grouping or having clause is used; projection names pass through the map set above.
		result = qb.query(database, projection, selection, selectionArgs, null, null, orderBy);

		if (result != null) {
			// Registering the request URI lets this cursor see the notifyChange calls made by
			// insert, delete and update on matching URIs.
			result.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return result;
	}

}
