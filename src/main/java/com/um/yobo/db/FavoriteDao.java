/*
 * Stores play records in one SQLite table through a lazily built singleton whose methods are
 * synchronized, so calls on it run one at a time. Both lists share the table and are told apart by
 * the history column. Each record's key column carries keyOf, so find, save and remove match on
 * list plus key. save replaces a record by deleting and inserting, which gives it a fresh time and
 * puts it first in queryRecords.
 */
package com.um.yobo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.um.yobo.model.PlayItem;

import java.util.ArrayList;

/**
 * The history and the favorites, one SQLite table. The boolean argument picks the list: true the
 * history, false the favorites. A record is known by its key: its path, else the page it was found
 * on.
 */
public class FavoriteDao {

	private static final String TABLE = "record";
	private static FavoriteDao instance;

	private final Context context;
	private final SQLiteOpenHelper helper;

	private FavoriteDao(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, "yobo_record.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "history INTEGER, record_key TEXT, path TEXT, page_url TEXT,"
						+ "title TEXT, description TEXT, file_name TEXT, source_name TEXT,"
						+ "type INTEGER, site_type INTEGER, position INTEGER, duration INTEGER, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** One store for the application. */
	public static synchronized FavoriteDao getInstance(Context context) {
		// Rebuilt when a different application context is passed; keeping the application context
		// avoids holding an activity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new FavoriteDao(context.getApplicationContext());
		}
		return instance;
	}

	private static String keyOf(PlayItem item) {
		if (!TextUtils.isEmpty(item.path))
			return item.path;
		// Items with neither a path nor a page url all get the same empty key, so such items share
		// one record per list.
		return item.pageUrl == null ? "" : item.pageUrl;
	}

	private static String[] args(PlayItem item, boolean history) {
		// The order matches the two placeholders of "history=? and record_key=?".
		return new String[] { history ? "1" : "0", keyOf(item) };
	}

	/** Newest first. */
	public synchronized ArrayList queryRecords(boolean history) {
		ArrayList<PlayItem> list = new ArrayList<PlayItem>();
		Cursor c = helper.getReadableDatabase().query(TABLE, null, "history=?",
				new String[] { history ? "1" : "0" }, null, null, "time desc");
		while (c.moveToNext()) {
			list.add(read(c));
		}
		c.close();
		return list;
	}

	/** The stored record with the item's key, or null. */
	public synchronized PlayItem find(PlayItem item, boolean history) {
		Cursor c = helper.getReadableDatabase().query(TABLE, null, "history=? and record_key=?",
				args(item, history), null, null, null);
		// Only the first match is read; save keeps at most one row per list and key.
		PlayItem found = c.moveToFirst() ? read(c) : null;
		c.close();
		return found;
	}

	/** Adds the item, or replaces the record with its key; either way it becomes the newest. */
	public synchronized void save(PlayItem item, boolean history) {
		ContentValues v = new ContentValues();
		v.put("history", history ? 1 : 0);
		v.put("record_key", keyOf(item));
		v.put("path", item.path);
		v.put("page_url", item.pageUrl);
		v.put("title", item.title);
		v.put("description", item.description);
		v.put("file_name", item.fileName);
		v.put("source_name", item.sourceName);
		v.put("type", item.type);
		v.put("site_type", item.siteType);
		v.put("position", item.position);
		v.put("duration", item.duration);
		v.put("time", System.currentTimeMillis());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting first keeps one row per key in this list; the new row takes a new _id.
		db.delete(TABLE, "history=? and record_key=?", args(item, history));
		db.insert(TABLE, null, v);
	}

	public synchronized void remove(PlayItem item, boolean history) {
		helper.getWritableDatabase().delete(TABLE, "history=? and record_key=?", args(item, history));
	}

	/**
	 * record_key, history and time are not copied back, so a read item does not tell which list it
	 * came from or when it was saved.
	 */
	private static PlayItem read(Cursor c) {
		PlayItem item = new PlayItem();
		item.path = c.getString(c.getColumnIndex("path"));
		item.pageUrl = c.getString(c.getColumnIndex("page_url"));
		item.title = c.getString(c.getColumnIndex("title"));
		item.description = c.getString(c.getColumnIndex("description"));
		item.fileName = c.getString(c.getColumnIndex("file_name"));
		item.sourceName = c.getString(c.getColumnIndex("source_name"));
		item.type = c.getInt(c.getColumnIndex("type"));
		item.siteType = c.getInt(c.getColumnIndex("site_type"));
		item.position = c.getLong(c.getColumnIndex("position"));
		item.duration = c.getLong(c.getColumnIndex("duration"));
		return item;
	}
}
