/*
 * A content provider for a single search-history table under its own authority, with code 1 for
 * the whole table and code 2 for one numeric row id. onCreate opens the database, and insert,
 * delete, update and query all use that handle. The table name comes from the first path segment
 * and the row id from the second. Unlike the notebook provider, it never sets a database locale.
 * Queries default to newest-first by search time, and cursors register for change notifications on
 * the requested URI.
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

import unnamed.SearchHistoryDbHelper;

public class SearchHistoryProvider extends ContentProvider {

	/**
	 * "SearchHistoryRecord/#" accepts only a numeric id; anything else is NO_MATCH and leads to
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * An identity map for the query builder. Columns not listed here cannot be requested through
	 * query.
	 */
	private static HashMap historyProjectionMap;

	private SearchHistoryDbHelper databaseHelper;

	/**
	 * Set once in onCreate; the other methods assume it is already open.
	 */
	private SQLiteDatabase database;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.cylazo.dionote.dionote_plus.history",
				"SearchHistoryRecord", 1);
		uriMatcher.addURI("com.cylazo.dionote.dionote_plus.history",
				"SearchHistoryRecord/#", 2);

		historyProjectionMap = new HashMap();
		historyProjectionMap.put("_id", "_id");
		historyProjectionMap.put("KEY_SEARCH_TYPE", "KEY_SEARCH_TYPE");
		historyProjectionMap.put("KEY_SEARCH_DATA", "KEY_SEARCH_DATA");
		historyProjectionMap.put("KEY_SEARCH_TIME", "KEY_SEARCH_TIME");

	}

	@Override
	public boolean onCreate() {
		boolean result = true;
		databaseHelper = new SearchHistoryDbHelper(getContext());

		if (databaseHelper != null) {
			database = databaseHelper.getWritableDatabase();
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;

		// 1: whole history table, 2: single row
		switch (uriMatcher.match(uri)) {
		case 1:
			result = "vnd.android.cursor.dir/vnd.cylazo.dionote_plus_search_history_record";
			break;

		case 2:
			result = "vnd.android.cursor.item/vnd.cylazo.dionote_plus_search_history_record_item";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		long insertedRow = -1;

		switch (uriMatcher.match(uri)) {
		case 1:
		case 2:
			if (values != null) {
				String tableName = uri.getPathSegments().get(0);
				// Only a positive returned id counts as success. SQLiteDatabase.insert gives -1 on
				// failure, and null values leave insertedRow at -1, so both paths throw below.
				insertedRow = database.insert(tableName, null, values);

				if (insertedRow > 0) {
					// For example, a new row 12 on ".../SearchHistoryRecord" yields
					// ".../SearchHistoryRecord/12", which is then notified.
					resultUri = ContentUris.withAppendedId(uri, insertedRow);
					getContext().getContentResolver().notifyChange(resultUri, null);
				}
			}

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
		int result = 0;
		String tableName = uri.getPathSegments().get(0);

		switch (uriMatcher.match(uri)) {
		case 1:
			result = database.delete(tableName, selection, selectionArgs);
			break;

		case 2:
			String historyId = uri.getPathSegments().get(1);
			// Restricts the delete to the URI's row: "SearchHistoryRecord/4" with selection
			// "KEY_SEARCH_TYPE=?" becomes "_id=4 AND (KEY_SEARCH_TYPE=?)".
			result = database.delete(tableName,
					"_id=" + historyId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the request URI are notified after every matched delete, including one that
		// removed nothing.
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;
		String tableName = uri.getPathSegments().get(0);

		switch (uriMatcher.match(uri)) {
		case 1:
			result = database.update(tableName, values, selection, selectionArgs);
			break;

		case 2:
			String historyId = uri.getPathSegments().get(1);
			// Uses the same id-plus-selection clause as delete, so a row URI updates at most that
			// row.
			result = database.update(tableName, values,
					"_id=" + historyId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor result = null;
		String orderBy = null;
		String table = uri.getPathSegments().get(0);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);

		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setProjectionMap(historyProjectionMap);
			break;

		case 2:
			String id = uri.getPathSegments().get(1);
			qb.setProjectionMap(historyProjectionMap);
			// ANDed with any caller selection when the builder runs the query.
			qb.appendWhere("_id=" + id);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Without a caller sort order, KEY_SEARCH_TIME DESC puts the most recent search first; any
		// non-empty sortOrder replaces it entirely.
		orderBy = TextUtils.isEmpty(sortOrder) ? "KEY_SEARCH_TIME DESC"
				: sortOrder;

		result = qb.query(database, projection, selection, selectionArgs, null, null, orderBy);

		if (result != null) {
			// Lets this cursor see the notifications sent by insert, delete and update on this
			// provider's URIs.
			result.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return result;
	}

}
