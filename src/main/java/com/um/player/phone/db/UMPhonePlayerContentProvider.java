/*
 * Serves the video and statistics tables of one SQLite database through content URIs. Each request
 * is matched to a whole table or a single row by uriMatcher, then run against a writable database
 * from the inner DatabaseHelper. That helper creates both tables, rebuilds the video table on a
 * version change and deletes the file on a downgrade. onCreate must run before any request, since
 * it builds the helper.
 */
package com.um.player.phone.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

public class UMPhonePlayerContentProvider extends ContentProvider {
	/**
	 * The # pattern matches only a numeric last segment, so the item branches can parse it as an
	 * id.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int UMVIDEO_TABLE = 1;
	private static final int UMVDIDEO_TABLE_ITEM = 2;
	private static final int UMSTAT_TABLE = 3;
	private static final int UMSTAT_TABLE_ITEM = 4;
	private DatabaseHelper dh;
	static{
		uriMatcher.addURI(DbConstants.AUTHORIY, "umvideo_table", UMVIDEO_TABLE);
		uriMatcher.addURI(DbConstants.AUTHORIY, "umvideo_table/#", UMVDIDEO_TABLE_ITEM);
		uriMatcher.addURI(DbConstants.AUTHORIY, "umstat_table", UMSTAT_TABLE);
		uriMatcher.addURI(DbConstants.AUTHORIY, "umstat_table/#", UMSTAT_TABLE_ITEM);
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affectedRows = 0;
		System.out.println("delete");
		SQLiteDatabase db = dh.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case UMVIDEO_TABLE:
			affectedRows = db.delete(DbConstants.UMVideoTable.TABLE_NAME,selection, selectionArgs);
			break;
		case UMVDIDEO_TABLE_ITEM:{
				long id = ContentUris.parseId(uri);
				// The id is joined to the caller's selection with and, and the selection is
				// bracketed so an or inside it cannot reach rows with other ids; for example,
				// umvideo_table/5 with path=? becomes _id=5 and (path=?).
				String finalselection = DbConstants.UMVideoTable._ID+"="+id;
				if(selection!=null && !"".equals(selection)){
					finalselection+=" and ("+selection+")";
				}
				affectedRows = db.delete(DbConstants.UMVideoTable.TABLE_NAME,finalselection, selectionArgs);
				break;
			}
		case UMSTAT_TABLE:
			affectedRows = db.delete(DbConstants.UMStatTable.TABLE_NAME,selection, selectionArgs);
			break;
		case UMSTAT_TABLE_ITEM:{
				long id = ContentUris.parseId(uri);
				String finalselection = DbConstants.UMStatTable._ID+"="+id;
				if(selection!=null && !"".equals(selection)){
					finalselection+=" and ("+selection+")";
				}
				affectedRows = db.delete(DbConstants.UMStatTable.TABLE_NAME,finalselection, selectionArgs);
				break;
			}
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		return affectedRows;
	}

	@Override
	public String getType(Uri uri) {
		// Only the video table URIs have MIME types; statistics URIs fall to the default and
		// throw.
		switch (uriMatcher.match(uri)) {
		case UMVIDEO_TABLE:
			return DbConstants.UMVideoTable.CONTENT_TYPE;
		case UMVDIDEO_TABLE_ITEM:
			return DbConstants.UMVideoTable.CONTENT_TYPE_ITEM;
		default:
			throw new IllegalArgumentException("Unknown URI"+uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dh.getWritableDatabase();
		long id = 0;
		switch (uriMatcher.match(uri)) {
		case UMVIDEO_TABLE:
			// _ID is passed as the null-column hack so an empty ContentValues still produces a
			// valid insert.
			id = db.insert(DbConstants.UMVideoTable.TABLE_NAME, DbConstants.UMVideoTable._ID, values);
			break;
		case UMSTAT_TABLE:
			id = db.insert(DbConstants.UMStatTable.TABLE_NAME, DbConstants.UMStatTable._ID, values);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id yields the row URI;
		// for example, umvideo_table with id 7 gives umvideo_table/7, and observers of that URI
		// are notified. A failed insert throws rather than returning null.
		if(id>0){
			Uri insertUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
	}

	@Override
	public boolean onCreate() {
		dh = new DatabaseHelper(getContext(),DbConstants.DATABASE_NAME,null,DbConstants.DATABASE_VERSION);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		System.out.println("query");
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case UMVIDEO_TABLE:
			qb.setTables(DbConstants.UMVideoTable.TABLE_NAME);
			break;
		case UMVDIDEO_TABLE_ITEM:
			qb.setTables(DbConstants.UMVideoTable.TABLE_NAME);
			// Segment 1 is the numeric id after the table segment; appendWhere ANDs it with the
			// selection passed to qb.query.
			qb.appendWhere(DbConstants.UMVideoTable._ID+"="+uri.getPathSegments().get(1));
			break;
		case UMSTAT_TABLE:
			qb.setTables(DbConstants.UMStatTable.TABLE_NAME);
			break;
		case UMSTAT_TABLE_ITEM:
			qb.setTables(DbConstants.UMStatTable.TABLE_NAME);
			qb.appendWhere(DbConstants.UMStatTable._ID+"="+uri.getPathSegments().get(1));
			break;
		default:
			break;
		}
				
		SQLiteDatabase db = dh.getWritableDatabase();		
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int affectedRows = 0;
		SQLiteDatabase db = dh.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case UMVIDEO_TABLE:
			affectedRows = db.update(DbConstants.UMVideoTable.TABLE_NAME, values, selection, selectionArgs);
			break;
		case UMVDIDEO_TABLE_ITEM:{
				long id = ContentUris.parseId(uri);
				// Same rule as in delete: the id comes first, and the caller's selection is added
				// in brackets.
				String finalselection = DbConstants.UMVideoTable._ID+"="+id;
				if(selection!=null && !"".equals(selection)){
					finalselection+=" and ("+selection+")";
				}				
				affectedRows = db.update(DbConstants.UMVideoTable.TABLE_NAME,values, finalselection, selectionArgs);
				break;
			}
		case UMSTAT_TABLE:
			affectedRows = db.update(DbConstants.UMStatTable.TABLE_NAME, values, selection, selectionArgs);
			break;
		case UMSTAT_TABLE_ITEM:{
				long id = ContentUris.parseId(uri);
				String finalselection = DbConstants.UMStatTable._ID+"="+id;
				if(selection!=null && !"".equals(selection)){
					finalselection+=" and ("+selection+")";
				}
				affectedRows = db.update(DbConstants.UMStatTable.TABLE_NAME,values, finalselection, selectionArgs);
				break;
			}
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		return affectedRows;
	}
	/**
	 * Keeps the context so the downgrade handler can locate the database file.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper{
		Context context = null;
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out.println("create a Database");
			CreateUmVedioTable(db);
			CreateUmStateTable(db);
		}
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db=null;
			try {
				db = super.getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
				// On a downgrade, remove the old database file and open a fresh one
				if (e instanceof SQLiteException && e.getMessage().indexOf("Can't downgrade database from version") == 0){
			 		// The database directory comes from the files directory with its last segment
			 		// cut off; for example, /x/y/files becomes /x/y/databases/umplayer.db. If that
			 		// file is missing, a fixed fallback path is tried.
			 		String strPath = context.getApplicationContext().getFilesDir().getAbsolutePath();				 
			 		int npos = strPath.lastIndexOf("/");
			 		if(-1 != npos){
			 			strPath = strPath.substring(0, npos);
			 		}
		 			strPath += ("/databases/"+DbConstants.DATABASE_NAME);
					File file = new File(strPath);
					if(!file.exists()){
						file = new File("/data/data/com.um.mplayer/databases/"+DbConstants.DATABASE_NAME);
					}
					if(file.exists()){
						file.delete();
					}
					db = super.getWritableDatabase();
				}
			}		
			return db;
		}
		/**
		 * Any version change rebuilds only the video table, so its rows are lost while the
		 * statistics table and its rows survive.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("update a Database");
			if(newVersion!=oldVersion){
				reCreateUmVideoTable(db);
			}			
		}
		void reCreateUmVideoTable(SQLiteDatabase db){
			try{
				// A failed drop, such as one for a missing table, is printed and ignored so that
				// the table is still created afterwards.
				db.execSQL("drop table "+DbConstants.UMVideoTable.TABLE_NAME);				
			}catch(Exception e){
				e.printStackTrace();
			}
			CreateUmVedioTable(db);			
		}
		void CreateUmVedioTable(SQLiteDatabase db){
			try {
				// With AUTOINCREMENT, SQLite never reuses an _id after deletes; errors such as an
				// existing table are printed and swallowed.
				db.execSQL("create table "+ DbConstants.UMVideoTable.TABLE_NAME+ "("
						+ DbConstants.UMVideoTable._ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ DbConstants.UMVideoTable.VIDEO_PATH+ " TEXT,"
						+ DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH+ " TEXT,"
						+ DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH+ " TEXT,"									
						+ DbConstants.UMVideoTable.VIDEO_DURATION+ " INTEGER,"
						+ DbConstants.UMVideoTable.VIDEO_WIDTH + " INTEGER,"
						+ DbConstants.UMVideoTable.VIDEO_HEIGHT+ " INTEGER,"
						+ DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME+ " INTEGER,"
						+ DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION+ " INTEGER"
						+");");
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		void CreateUmStateTable(SQLiteDatabase db){
			try {
				// Each row holds a text date and an integer launch count.
				db.execSQL("create table "+ DbConstants.UMStatTable.TABLE_NAME+ "("
						+ DbConstants.UMStatTable._ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ DbConstants.UMStatTable.STAT_DATE+ " TEXT,"
						+ DbConstants.UMStatTable.STAT_LAUNCH+ " INTEGER"
						+");");
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
}
