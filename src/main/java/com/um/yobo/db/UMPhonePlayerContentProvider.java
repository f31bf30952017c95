/*
 * Exposes two SQLite tables, umvideo and umstat, to content resolvers through one authority.
 * URI_MATCHER turns each incoming URI into a table code and an optional row id, and every CRUD
 * method switches on that code before touching the database from dbHelper. An item URI adds an _id
 * condition in front of the caller's selection. insert notifies observers of the new row URI, and
 * query registers its cursor on the URI it was asked for. onCreate must run before the other
 * methods, since they all use dbHelper.
 */
package com.um.yobo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class UMPhonePlayerContentProvider extends ContentProvider {

	private PlayerDbHelper dbHelper;

	private static final int VIDEO_TABLE_DIR = 1;
	private static final int VIDEO_TABLE_ITEM = 2;
	private static final int STAT_TABLE_DIR = 3;
	private static final int STAT_TABLE_ITEM = 4;
	/**
	 * Unmatched URIs give NO_MATCH; the "/#" patterns match only a trailing numeric segment, whose
	 * value ContentUris.parseId later reads as the row id.
	 */
	public static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI("com.um.player.hd.db.umphoneplayercontentprovider",
				"umvideo_table", VIDEO_TABLE_DIR);
		URI_MATCHER.addURI("com.um.player.hd.db.umphoneplayercontentprovider",
				"umvideo_table" + "/#", VIDEO_TABLE_ITEM);

		URI_MATCHER.addURI("com.um.player.hd.db.umphoneplayercontentprovider",
				"umstat_table", STAT_TABLE_DIR);
		URI_MATCHER.addURI("com.um.player.hd.db.umphoneplayercontentprovider",
				"umstat_table" + "/#", STAT_TABLE_ITEM);
	}

	public UMPhonePlayerContentProvider() {
		super();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		System.out.println("delete");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int deleteCount = 0;
		switch (URI_MATCHER.match(uri)) {
		case VIDEO_TABLE_DIR:
			deleteCount = db.delete("umvideo", selection,
					selectionArgs);
			break;
		case VIDEO_TABLE_ITEM:
			// The row id is ANDed with any non-empty caller selection, so umvideo_table/7 with
			// "title=?" deletes where "_id=7 and (title=?)"; a null or empty selection leaves just
			// "_id=7".
			deleteCount = db.delete("umvideo", "_id="
					+ ContentUris.parseId(uri)
					+ (selection == null || "".equals(selection) ? ""
							: (" and (" + selection + ")")), selectionArgs);

			break;
		case STAT_TABLE_DIR:
			deleteCount = db.delete("umstat", selection,
					selectionArgs);
			break;
		case STAT_TABLE_ITEM:
			deleteCount = db.delete("umstat", "_id="
					+ ContentUris.parseId(uri)
					+ (selection == null || "".equals(selection) ? ""
							: (" and (" + selection + ")")), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		// Maps only the video directory and item codes to MIME types; any other URI reaches the
		// throw in the default branch.
		String ret = null;
		switch (URI_MATCHER.match(uri)) {
		case VIDEO_TABLE_DIR:
			ret = "vnd.android.cursor.dir/umvideo_table";
			break;
		case VIDEO_TABLE_ITEM:
			ret = "vnd.android.cursor.item/umvideo_table_item";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long insertRowId = 0;
		switch (URI_MATCHER.match(uri)) {
		case VIDEO_TABLE_DIR:
			// Passing "_id" as the null-column hack lets an empty ContentValues still insert a
			// row, with _id left null so SQLite assigns it.
			insertRowId = db.insert("umvideo",
					"_id", values);
			break;
		case STAT_TABLE_DIR:
			insertRowId = db.insert("umstat",
					"_id", values);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);

		}

		// SQLiteDatabase.insert returns -1 on failure, so only a real row id passes; a new id 12
		// turns umvideo_table into umvideo_table/12, and that URI is what observers are told about
		// and what the caller gets.
		if (insertRowId > 0) {
			uri = ContentUris.withAppendedId(uri, insertRowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		} else {
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public boolean onCreate() {
		// The helper is built here rather than in the constructor because getContext() is only
		// available once the provider is attached.
		dbHelper = new PlayerDbHelper(this, getContext(),
				"umplayer.db", null, 5);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		System.out.println("query");
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode has the builder check the selection it receives, on top of the table and
		// where clauses set below.
		qb.setStrict(true);
		switch (URI_MATCHER.match(uri)) {
		case VIDEO_TABLE_DIR:
			qb.setTables("umvideo");
			break;
		case VIDEO_TABLE_ITEM:
			qb.setTables("umvideo");
			long Id = ContentUris.parseId(uri);
			// appendWhere goes into the builder's own where clause, and the builder ANDs it with
			// the caller's selection when it builds the query.
			qb.appendWhere("_id" + "=" + Id);
			break;
		case STAT_TABLE_DIR:
			qb.setTables("umstat");
			break;
		case STAT_TABLE_ITEM:
			qb.setTables("umstat");
			long statId = ContentUris.parseId(uri);
			qb.appendWhere("_id" + "=" + statId);
			break;
		default:
			break;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor ret = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Registering on the requested URI lets the cursor hear notifyChange calls for this URI
		// and, as a directory URI, for rows inserted under it.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updateRowCount = 0;
		switch (URI_MATCHER.match(uri)) {
		case VIDEO_TABLE_DIR:
			updateRowCount = db.update("umvideo", values,
					selection, selectionArgs);
			break;
		case VIDEO_TABLE_ITEM:
			// Builds the same "_id=<id> and (selection)" clause as delete, so the row id always
			// narrows the caller's selection.
			updateRowCount = db.update(
					"umvideo",
					values,
					"_id="
							+ ContentUris.parseId(uri)
							+ (selection == null || "".equals(selection) ? ""
									: (" and (" + selection + ")")), selectionArgs);
			break;
		case STAT_TABLE_DIR:
			updateRowCount = db.update("umstat", values,
					selection, selectionArgs);
			break;
		case STAT_TABLE_ITEM:
			updateRowCount = db.update(
					"umstat",
					values,
					"_id="
							+ ContentUris.parseId(uri)
							+ (selection == null || "".equals(selection) ? ""
									: (" and (" + selection + ")")), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return updateRowCount;
	}

}
