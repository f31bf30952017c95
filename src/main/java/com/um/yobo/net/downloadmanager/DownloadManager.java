/*
 * Keeps downloads in its own SQLite table whose columns and status numbers are those of
 * android.app.DownloadManager, so its cursors read like the platform's. enqueue inserts a row and
 * start runs download on a new thread. The static running set ensures one id never has two
 * threads, even across instances. download writes status and byte counts through update, which
 * also notifies contentUri so cursors from query refresh. resumeFromCursor restarts every row that
 * has not succeeded.
 */
package com.um.yobo.net.downloadmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.um.yobo.YoboApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import static android.app.DownloadManager.*;

/**
 * The app's downloads: a SQLite table with android.app.DownloadManager's column names and status
 * values, and one thread a running download. A download resumes where its file ends; a network
 * failure pauses it and a refused request fails it, and both are taken up again by
 * resumeFromCursor. Cursors from query are told of every change through the resolver; a finished
 * download is announced with ACTION_DOWNLOAD_COMPLETE to this package.
 */
public class DownloadManager {

	private static final String TABLE = "downloads";
	private static final String COLUMN_VISIBLE = "visible";
	private static final String COLUMN_PACKAGE = "package";
	/**
	 * Static, so all instances share it: an id is in it exactly while its thread runs.
	 */
	private static final HashSet<Long> running = new HashSet<Long>();

	private final ContentResolver resolver;
	private final String packageName;
	private final Uri contentUri;
	private final Helper helper;
	private boolean showAllDownloads = false;

	public DownloadManager(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
		// Used only as the notification address for cursors and changes; nothing here serves
		// content at it.
		contentUri = Uri.parse("content://" + packageName + ".downloads/my_downloads");
		helper = new Helper(YoboApp.getInstance());
	}

	/** false: only the downloads this package started. */
	public void setShowAllDownloads(boolean showAll) {
		showAllDownloads = showAll;
	}

	/** Newest first. */
	public Cursor query(DownloadQuery query) {
		// Starts with "1" so every condition can be added with " and ".
		StringBuilder where = new StringBuilder("1");
		ArrayList<String> args = new ArrayList<String>();
		if (query.statusFilter != 0) {
			where.append(" and ").append(COLUMN_STATUS).append(" in (");
			String sep = "";
			// Walks the single-bit STATUS_* values 1 to 16: a filter of
			// STATUS_RUNNING|STATUS_PAUSED (2|4 = 6) gives "status in (2,4)". A filter with no bit
			// in that range gives "in (-1)", which matches no row.
			for (int bit = 1; bit <= STATUS_FAILED; bit <<= 1) {
				if ((query.statusFilter & bit) != 0) {
					where.append(sep).append(bit);
					sep = ",";
				}
			}
			where.append(sep.length() == 0 ? "-1)" : ")");
		}
		if (query.onlyVisible) {
			where.append(" and ").append(COLUMN_VISIBLE).append("=1");
		}
		if (!showAllDownloads) {
			where.append(" and ").append(COLUMN_PACKAGE).append("=?");
			args.add(packageName);
		}
		Cursor c = helper.getReadableDatabase().query(TABLE, null, where.toString(),
				args.toArray(new String[args.size()]), null, null, COLUMN_LAST_MODIFIED_TIMESTAMP + " desc");
		// Ties the cursor to contentUri, so every enqueue and update marks it changed.
		c.setNotificationUri(resolver, contentUri);
		return c;
	}

	/** Starts again every download of the cursor that has not succeeded, and closes the cursor. */
	public void resumeFromCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Rows still marked running are started too; start skips any id whose thread is
			// already in the running set.
			if (cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)) != STATUS_SUCCESSFUL) {
				start(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
						cursor.getString(cursor.getColumnIndex(COLUMN_URI)),
						cursor.getString(cursor.getColumnIndex(COLUMN_LOCAL_FILENAME)));
			}
		}
		// The cursor is closed here, so the caller must not use it afterwards.
		cursor.close();
	}

	/** Records a visible, pending download of this package into folder and starts it. */
	public long enqueue(String url, String title, String folder) {
		ContentValues v = new ContentValues();
		v.put(COLUMN_URI, url);
		v.put(COLUMN_TITLE, title);
		v.put(COLUMN_LOCAL_FILENAME, new File(folder, title).getPath());
		v.put(COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
		v.put(COLUMN_PACKAGE, packageName);
		// No status is put, so the row starts as STATUS_PENDING by the column default until
		// download marks it running.
		long id = helper.getWritableDatabase().insert(TABLE, null, v);
		resolver.notifyChange(contentUri, null);
		start(id, url, new File(folder, title).getPath());
		return id;
	}

	private void start(final long id, final String url, final String path) {
		synchronized (running) {
			// add returns false when the id is already running, so a second start of it does
			// nothing.
			if (!running.add(id)) {
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					download(id, url, path);
				} finally {
					synchronized (running) {
						running.remove(id);
					}
				}
			}
		}, "download-" + id).start();
	}

	private void download(long id, String url, String path) {
		File file = new File(path);
		// The bytes already on disk are the resume point: a 1000-byte file sends "Range:
		// bytes=1000-", while a missing file has length 0 and sends no Range header.
		long done = file.length();
		update(id, STATUS_RUNNING, 0, done, -1);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int status = conn.getResponseCode();
			// Any other status marks the row failed with that status as the reason;
			// resumeFromCursor will try it again.
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				update(id, STATUS_FAILED, status, done, -1);
				return;
			}
			// A server that ignores the range sends the whole file again.
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				done = 0;
			}
			// Total is the bytes kept plus what the server says remains: 1000 kept and a 206 with
			// length 500 give 1500, and an unknown length (-1) keeps the stored total.
			long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			long reported = System.currentTimeMillis();
			try {
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
					done += n;
					// Progress is written at most about every 500 ms, which limits database writes
					// and change notifications.
					if (System.currentTimeMillis() - reported >= 500) {
						update(id, STATUS_RUNNING, 0, done, total);
						reported = System.currentTimeMillis();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The counted bytes also become the total, so the row is complete even when the server
			// gave no length.
			update(id, STATUS_SUCCESSFUL, 0, done, done);
			Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
			intent.setPackage(packageName);
			intent.putExtra(EXTRA_DOWNLOAD_ID, id);
			YoboApp.getInstance().sendBroadcast(intent);
		} catch (IOException e) {
			// The stored count is the file's real length, so the next resume starts where the
			// bytes on disk end.
			update(id, STATUS_PAUSED, PAUSED_WAITING_FOR_NETWORK, file.length(), -1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** total -1 keeps the stored size. */
	private void update(long id, int status, int reason, long done, long total) {
		ContentValues v = new ContentValues();
		v.put(COLUMN_STATUS, status);
		v.put(COLUMN_REASON, reason);
		v.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, done);
		if (total >= 0) {
			v.put(COLUMN_TOTAL_SIZE_BYTES, total);
		}
		v.put(COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
		// Every change also refreshes the modified time, which orders query's newest-first list.
		helper.getWritableDatabase().update(TABLE, v, COLUMN_ID + "=?", new String[] { String.valueOf(id) });
		resolver.notifyChange(contentUri, null);
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "yobo_downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column defaults give a new row status pending, reason 0, total -1 (unknown), 0
			// bytes and visible 1.
			db.execSQL("create table " + TABLE + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_URI + " TEXT," + COLUMN_TITLE + " TEXT," + COLUMN_DESCRIPTION + " TEXT,"
					+ COLUMN_MEDIA_TYPE + " TEXT," + COLUMN_LOCAL_FILENAME + " TEXT," + COLUMN_LOCAL_URI + " TEXT,"
					+ COLUMN_STATUS + " INTEGER DEFAULT " + STATUS_PENDING + "," + COLUMN_REASON + " INTEGER DEFAULT 0,"
					+ COLUMN_TOTAL_SIZE_BYTES + " INTEGER DEFAULT -1," + COLUMN_BYTES_DOWNLOADED_SO_FAR
					+ " INTEGER DEFAULT 0," + COLUMN_LAST_MODIFIED_TIMESTAMP + " INTEGER," + COLUMN_VISIBLE
					+ " INTEGER DEFAULT 1," + COLUMN_PACKAGE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
