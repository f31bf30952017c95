/*
 * Keeps a playlist and a play history in a local database through the UMDatabaseHelper base class.
 * The overridden methods give the base class its table creation and drop statements, database
 * name, version and log tag. The public methods read and change rows through its Query and
 * executeSQL calls. Both tables share one schema keyed by filepath, so each path appears at most
 * once per table. Adds check for an existing row before inserting, and the add and delete methods
 * are synchronized on the instance.
 */
package com.um.mplayer.data;

import android.database.Cursor;

import com.um.mplayer.util.LogUtil;

import java.util.ArrayList;

public class UMPlayHistory extends UMDatabaseHelper
{
	/**
	 * Not final: setDatabaseName replaces it, and getDatabaseName returns the current value.
	 */
	private String databasename = "umplayhistory.db";
	private static final int DATABASE_VERSION = 1;
	private static final String HISTORY_TABLE = "umhistory";
	private static final String PLAYLIST_TABLE = "umplaylist";

	@Override
	protected String[] createDBTables()
	{
		// The filepath primary key rejects a second row with the same path, which the add methods
		// avoid by checking first.
		String[] strTabs = {
				"CREATE TABLE IF NOT EXISTS "+PLAYLIST_TABLE+"(filepath char(256) PRIMARY KEY,"+"filename char(128));",
				"CREATE TABLE IF NOT EXISTS "+HISTORY_TABLE+"(filepath char(256) PRIMARY KEY,"+"filename char(128));"
		};
		return strTabs;
	}

	@Override
	protected String[] dropDBTables()
	{
		String[] strTabs = {
				"DROP TABLE IF EXISTS "+PLAYLIST_TABLE,
				"DROP TABLE IF EXISTS "+HISTORY_TABLE
		};
		return strTabs;
	}

	@Override
	protected String getDatabaseName()
	{
		return databasename;
	}

	@Override
	protected int getDatabaseVersion()
	{
		return DATABASE_VERSION;
	}

	@Override
	protected String getTag()
	{
		return "umaccount_database";
	}
	
	public void setDatabaseName(String dbname)
	{
		databasename = dbname;
	}
	
	/**
	 * Returns null if Query gives no cursor and an empty list if the table has no rows. Otherwise
	 * it returns one UMFileItem per row with path and name set, while the file type stays 0.
	 */
	public ArrayList<UMFileItem> getPlayList() 
	{
		ArrayList<UMFileItem> playlist = null;
		String sql = "SELECT * FROM "+PLAYLIST_TABLE;
		Cursor cur = Query(sql, null);
		if (cur != null) {
			playlist = new ArrayList();
			// Column indexes are looked up once by name, so they do not depend on the column order
			// of SELECT *.
			int filePathIndex = cur.getColumnIndex("filepath");
            int fileNameIndex = cur.getColumnIndex("filename");
			if (cur.moveToFirst()) {
				do {
					UMFileItem item = new UMFileItem();
					item.setFilePath(cur.getString(filePathIndex));
					item.setFileName(cur.getString(fileNameIndex));
					playlist.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return playlist;
	}
	
	public synchronized void addPlayListItem(UMFileItem item) 
	{
		LogUtil.LogShow("AccountDataBaseOpt", "AddAccountItem ", 113);
		// The lookup binds the path as a parameter, while the insert below embeds it in the SQL
		// text.
		String sql = "SELECT * FROM "+PLAYLIST_TABLE+" WHERE filepath = ? ";
		String[] args = { String.valueOf(item.getFilePath()) };
		Cursor cur = Query(sql, args);
		if (cur != null) {
			if (!cur.moveToFirst()) {
				LogUtil.LogShow("AccountDataBaseOpt", "INSERT ", 113);
				// Single quotes are doubled so each value stays inside its string literal; for
				// example, the path /sd/it's.rmvb is written as '/sd/it''s.rmvb'.
				sql = "INSERT INTO "+PLAYLIST_TABLE+"(filepath,filename)"+"values('" + item.getFilePath().replace("'", "''")
						+ "','"+ item.getFileName().replace("'", "''") +"');";
				// A failing insert is printed and swallowed, so callers get no error.
				try {
					executeSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cur.close();
		}
	}
	
	/**
	 * Deletes by path. A path that is not in the table deletes nothing, and a failure is only
	 * printed.
	 */
	public synchronized void delPlayListItem(UMFileItem item) 
	{
		String sql = "DELETE FROM "+ PLAYLIST_TABLE + " WHERE filepath='"+ item.getFilePath().replace("'", "''")+"';";
		try {
			executeSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same null and empty-list rules as getPlayList, but reads the history table.
	 */
	public ArrayList<UMFileItem> getHistoryList() 
	{
		ArrayList<UMFileItem> histroylist = null;
		String sql = "SELECT * FROM "+HISTORY_TABLE;
		Cursor cur = Query(sql, null);
		if (cur != null) {
			histroylist = new ArrayList();
			int filePathIndex = cur.getColumnIndex("filepath");
            int fileNameIndex = cur.getColumnIndex("filename");
			if (cur.moveToFirst()) {
				do {
					UMFileItem item = new UMFileItem();
					item.setFilePath(cur.getString(filePathIndex));
					item.setFileName(cur.getString(fileNameIndex));
					histroylist.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return histroylist;
	}
	
	/**
	 * Not synchronized, unlike the add and delete methods. Also returns false when Query gives no
	 * cursor.
	 */
	public  boolean isInPlayList(UMFileItem item)
	{
		boolean bool = false;
		LogUtil.LogShow("AccountDataBaseOpt", "AddAccountItem ", 113);
		String sql = "SELECT * FROM "+PLAYLIST_TABLE+" WHERE filepath = ? ";
		String[] args = { String.valueOf(item.getFilePath()) };
		Cursor cur = Query(sql, args);
		if (cur != null) {
			if (cur.moveToFirst()) {
				bool = true;
			}
			else
			{
				bool = false;
			}
			cur.close();
		}
		return bool;
	}
	
	/**
	 * Stores only filePath and fileName; fileTotalTime and filePlayTime are not written because
	 * the table has no columns for them.
	 */
	public synchronized void addHistroyItem(UMHistoryItem item) 
	{
		LogUtil.LogShow("AccountDataBaseOpt", "AddAccountItem ", 113);
		String sql = "SELECT * FROM "+HISTORY_TABLE+" WHERE filepath = ? ";
		String[] args = { String.valueOf(item.filePath) };
		Cursor cur = Query(sql, args);
		if (cur != null) {
			if (!cur.moveToFirst()) {
				LogUtil.LogShow("AccountDataBaseOpt", "INSERT ", 113);
				sql = "INSERT INTO "+HISTORY_TABLE+"(filepath,filename)"+
							"values('" + item.filePath.replace("'", "''")+ "','"
							+ item.fileName.replace("'", "''")+"');";
				try {
					executeSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cur.close();
		}
	}
	/**
	 * Works like the overload above, but reads the path and name through the UMFileItem getters.
	 */
	public synchronized void addHistroyItem(UMFileItem item) 
	{
		LogUtil.LogShow("AccountDataBaseOpt", "AddAccountItem ", 113);
		String sql = "SELECT * FROM "+HISTORY_TABLE+" WHERE filepath = ? ";
		String[] args = { String.valueOf(item.getFilePath()) };
		Cursor cur = Query(sql, args);
		if (cur != null) {
			if (!cur.moveToFirst()) {
				LogUtil.LogShow("AccountDataBaseOpt", "INSERT ", 113);
				sql = "INSERT INTO "+HISTORY_TABLE+"(filepath,filename)"+"values('" + item.getFilePath().replace("'", "''")
						+ "','"+ item.getFileName().replace("'", "''") +"');";
				try {
					executeSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cur.close();
		}
	}
	public synchronized void delHistoryItem(UMFileItem item) 
	{
		String sql = "DELETE FROM "+ HISTORY_TABLE + " WHERE filepath='"+ item.getFilePath().replace("'", "''")+"';";
		try {
			executeSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Empties the history table and leaves the playlist table untouched.
	 */
	public synchronized void delAllHistoryItem()
	{
		String sql = "DELETE FROM "+ HISTORY_TABLE;
		try {
			executeSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
