package com.um.mplayer.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.um.mplayer.util.LogUtil;

/**
 * A database that a subclass describes by its name, version and the SQL that creates and drops
 * its tables. A new version drops the tables and creates them again.
 */
public abstract class UMDatabaseHelper {
	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	protected abstract String[] createDBTables();

	protected abstract String[] dropDBTables();

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract String getTag();

	public void open(Context context) {
		mHelper = new SQLiteOpenHelper(context, getDatabaseName(), null, getDatabaseVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : createDBTables())
					db.execSQL(sql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				LogUtil.LogShow(getTag(), "upgrade " + oldVersion + " to " + newVersion, 113);
				for (String sql : dropDBTables())
					db.execSQL(sql);
				onCreate(db);
			}
		};
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		if (mHelper != null)
			mHelper.close();
		mDb = null;
	}

	public Cursor Query(String sql, String[] args) {
		return mDb.rawQuery(sql, args);
	}

	public void executeSQL(String sql) {
		mDb.execSQL(sql);
	}
}
