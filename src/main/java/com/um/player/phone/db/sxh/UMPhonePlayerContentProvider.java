/*
 * Exposes two SQLite tables in umplayer.db, umvideo and umstat, to other components through
 * content URIs. A static UriMatcher turns each URI into a code for a whole table or for one row
 * whose numeric id is the last path segment. Every operation switches on that code to pick the
 * table and, for row URIs, an _id condition. All operations share the one DatabaseHelper built in
 * onCreate. Its getWritableDatabase opens or creates the file, rebuilds umvideo on a version
 * change and, on a downgrade error, deletes the file and reopens it empty.
 */
package com.um.player.phone.db.sxh;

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

public class UMPhonePlayerContentProvider extends ContentProvider 
{
	//uri 匹配码
	private static final int UMVIDEO_TABLE = 1;
	/**
	 * Codes returned by uriMatcher.match; the two _ITEM codes come from patterns ending in '#',
	 * which matches only a numeric segment.
	 */
	private static final int UMVDIDEO_TABLE_ITEM= 2;
	private static final int UMSTAT_TABLE = 3;
	private static final int UMSTAT_TABLE_ITEM = 4;
	
	//类UriMatcher 用于匹配Uri 
	public static final UriMatcher uriMatcher;
	
	//数据库辅助对象
	private DatabaseHelper dh;
	
	/**
	 * A URI with any other authority or path gives NO_MATCH (-1), which reaches the default branch
	 * of each switch that has one.
	 */
	static
	{
		//实例化对象
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		//添加需要匹配uri 如果匹配就会返回匹配码
		//若content://com.um.player.hd.db.umphoneplayercontentprovider/umvideo_table
		uriMatcher.addURI("com.um.player.hd.db.umphoneplayercontentprovider", "umvideo_table", UMVIDEO_TABLE);
		//若content://com.um.player.hd.db.umphoneplayercontentprovider/umvideo_table/230
		uriMatcher.addURI("com.um.player.hd.db.umphoneplayercontentprovider", "umvideo_table/#", UMVDIDEO_TABLE_ITEM);
		//若content://com.um.player.hd.db.umphoneplayercontentprovider/umstat_table
		uriMatcher.addURI("com.um.player.hd.db.umphoneplayercontentprovider", "umstat_table", UMSTAT_TABLE);
		uriMatcher.addURI("com.um.player.hd.db.umphoneplayercontentprovider", "umstat_table/#", UMSTAT_TABLE_ITEM);
	}

	/**
	 * 返回当前url所代表数据的MIME类型
	 * 如果操作的数据属于集合类型，那么MIME类型字符串应该以
	 * vnd.android.cursor.dir/开头
	 * 如果要操作的数据属于非集合类型数据，那么MIME字符串应该以
	 * vnd.android.cursor.item/开头
	 */
	@Override
	public String getType(Uri uri) 
	{
		String type=null;
		// Only the two umvideo patterns have a type; umstat URIs and unknown ones throw
		// IllegalArgumentException.
		switch (uriMatcher.match(uri)) 
		{
			case UMVIDEO_TABLE:
				type= "vnd.android.cursor.dir/umvideo_table";
				break;
			case UMVDIDEO_TABLE_ITEM:
				type= "vnd.android.cursor.item/umvideo_table_item";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI"+uri);
		}
		return type;
	}
	
	@Override
	public boolean onCreate() {
		//onCreate响应ContentProvider的创建信息，首先创建dh对象，
		//参数依次为上下文，数据库名，游标工厂，数据库版本
		dh=new DatabaseHelper(this.getContext(),"umplayer.db",null,4);
		// Returns true without opening the database; the file is opened, created or upgraded on
		// the first getWritableDatabase call from an operation, with 4 compared against the
		// version stored in the file.
		return true;
	}
	

	/*
	 * insert 用于添加单条记录，
	 * 其中notifyChange()函数用于通知数据发生了变化。
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		//得到数据库辅助对象，调用getWritable（）方法得到SQLiteDatabase对象
		SQLiteDatabase db=dh.getWritableDatabase();
		
		long rownum = 0;
		Uri insertUri=null;
		// Only whole-table URIs are accepted here; row URIs fall to default and throw.
		switch(uriMatcher.match(uri))
		{
			case UMVIDEO_TABLE:
				// Passing _id as the null-column hack lets empty values still insert a row, since
				// a null _id in an AUTOINCREMENT key takes the next id.
				rownum=db.insert("umvideo", "_id", values);
				break;
			case UMSTAT_TABLE:
				rownum=db.insert("umstat", "_id", values);
				break;
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
				// SQLiteDatabase.insert returns -1 on failure, so a failed insert also ends in
				// IllegalArgumentException rather than a null Uri; a new umvideo row 12 is
				// returned and notified as .../umvideo_table/12.
				if(rownum > 0)
				{
					insertUri=ContentUris.withAppendedId(uri,rownum);
					//数据变化，通知观察者
					getContext().getContentResolver().notifyChange(insertUri, null);
					return insertUri;
				}	
				else
				{
					throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
				}
	}
	

	/*
	 * update 用于更新数据
	 * 
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		int rownum=0;
		
		SQLiteDatabase db=dh.getWritableDatabase();
		switch(uriMatcher.match(uri))
		{
			case UMVIDEO_TABLE:
				rownum=db.update("umvideo", values, selection, selectionArgs);
				break;
			case UMSTAT_TABLE:	
				rownum=db.update("umstat", values, selection, selectionArgs);
				break;
			case UMVDIDEO_TABLE_ITEM:
				// parseId reads the last path segment as a long; the matcher has already required
				// it to be digits.
				long id=ContentUris.parseId(uri);
				// The path id comes first and the caller's selection is ANDed after it. For
				// example, .../umvideo_table/230 with "path=?" gives "_id=230 and (path=?)".
				// selectionArgs bind only to the caller's placeholders.
				String where_1="_id="+id;
				if(selection!=null&&!"".equals(selection))
				{
					where_1+=" and ("+selection+")";
				}
				rownum=db.update("umvideo", values, where_1, selectionArgs);
			break;
			case UMSTAT_TABLE_ITEM:
				id=ContentUris.parseId(uri);
				// Same composition as the umvideo row case, applied to umstat.
				String where_2="_id="+id;
				if(selection!=null&&!"".equals(selection))
				{
					where_2+=" and ("+selection+")";
				}
				rownum=db.update("umstat", values, where_2, selectionArgs);
			break;
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		return rownum;
	}
	/*
	 * query 用于获取数据
	 * 
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, 
            String selection, String[] selectionArgs, String sortOrder) {
		System.out.println("query");
		//分析uri，是否把id得到
		
		//使用SQLiteQueryBuilder对象构造查询
        SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
        
		// For row URIs the id from path segment 1 is added with appendWhere, and
		// SQLiteQueryBuilder ANDs it with the caller's selection.
		switch(uriMatcher.match(uri))
		{
			case UMVIDEO_TABLE:
				sb.setTables("umvideo");
				break;
			case UMVDIDEO_TABLE_ITEM:
				sb.setTables("umvideo");
				sb.appendWhere("_id="+uri.getPathSegments().get(1));
				break;
			case UMSTAT_TABLE:
				sb.setTables("umstat");
				break;
			case UMSTAT_TABLE_ITEM:
				sb.setTables("umstat");
				sb.appendWhere("_id="+uri.getPathSegments().get(1));
				break;
		}
		//执行查询
		SQLiteDatabase db=dh.getWritableDatabase();
		Cursor c=sb.query(db, projection, 
                      selection, selectionArgs, null, null, 
                      sortOrder);
		
		// Registers the cursor for changes under the request URI; of the writes in this provider,
		// only insert calls notifyChange.
		c.setNotificationUri(this.getContext().getContentResolver(), uri);
		return c;
	}
	

	@Override
	public int delete(Uri uri, String selection,
			String[] selectionArgs) {
		System.out.println("delete");
		//分析uri，是否把id得到
		
		SQLiteDatabase db=dh.getWritableDatabase();
		int rownum=0;
		// Whole-table codes pass the selection through unchanged, so a null selection deletes
		// every row of that table.
		switch(uriMatcher.match(uri))
		{
			case UMVIDEO_TABLE:
				rownum=db.delete("umvideo", selection, selectionArgs);
				break;
			case UMSTAT_TABLE:
				rownum=db.delete("umstat", selection, selectionArgs);
				break;
			case UMVDIDEO_TABLE_ITEM:
				long id=ContentUris.parseId(uri);
				// Same composition as update: _id=id first, then the caller's selection ANDed in
				// parentheses.
				String where_1="_id="+id;
				if(selection!=null&&!"".equals(selection))
				{
					where_1+=" and ("+selection+")";
				}
				rownum=db.delete("umvideo", where_1, selectionArgs);
				break;
			case UMSTAT_TABLE_ITEM:
				id=ContentUris.parseId(uri);
				String where_2="_id="+id;
				if(selection!=null&&!"".equals(selection))
				{
					where_2+=" and ("+selection+")";
				}
				rownum=db.delete("umstat", where_2, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Uri IllegalArgument:"+uri);
		}
		return rownum;
	}
	
	//数据库辅助类
	public class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Kept to locate the database file during downgrade recovery.
		 */
		Context context=null;
		public DatabaseHelper(Context context,String name,
				SQLiteDatabase.CursorFactory factory,int version) 
		{
			super(context, name, factory, version);
			this.context=context;
		}
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			//创建数据库
			System.out.println("create a Database");
			// Runs only when the file holds no database yet, creating both tables at the current
			// version.
			CreateUmVedioTable(db);
			CreateUmStateTable(db);
		}

		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase sqldb=null;
			try
			{
			    sqldb=super.getWritableDatabase();
			}
			catch (Exception e)
			{
			    e.printStackTrace();
			    //数据库版本降级时删除旧数据库文件后重新打开
			    if ( e instanceof SQLiteException &&
			            e.getMessage().indexOf("Can't downgrade database from version")==0)
			    {
    		         // Derives the databases directory from the parent of the files directory: a
    		         // path ending in /files becomes the same path ending in
    		         // /databases/umplayer.db.
    		         String strPath  = context.getApplicationContext().getFilesDir().getAbsolutePath();
    		         int npos = strPath.lastIndexOf("/");
    		         if(-1 != npos)
    		        	 strPath = strPath.substring(0, npos);
    		         strPath += "/databases/" + "umplayer.db";
    		         File file = new File(strPath);
    		         if(!file.exists()){
    		        	 // If that file is absent, a fixed package path is tried instead.
    		        	 file = new File("/data/data/com.um.mplayer/databases/" + "umplayer.db");
    		         }
    		         if(file.exists()){
    		            // Deleting drops every row of both tables; the second open recreates them
    		            // through onCreate, and a failure there is not caught.
    		            file.delete();
    		         }			
    		         sqldb=super.getWritableDatabase();
			    }
			}
			return sqldb;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,	//更新数据库时当新版本号和旧的版本号不一样时执行更新数据库操作
				int newVersion)
		{
			System.out.println("update a Database");
			
			if(newVersion != oldVersion)
			{
				// Only umvideo is dropped and rebuilt, so its rows are lost while umstat keeps its
				// data.
				reCreateUmVideoTable(db);
			}
		}
		
		void reCreateUmVideoTable(SQLiteDatabase db) {	//更新数据库中的Umvideo表时，先删除后创建
			try
			{
			// A failed drop, such as for a missing table, is only printed, so creation still runs.
			db.execSQL("drop table umvideo");
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			CreateUmVedioTable(db);
		}
		
		void CreateUmVedioTable(SQLiteDatabase db)	//创建数据库中的Umvideo表
		{
			// Errors such as an existing table are printed and swallowed, so callers of this
			// method never see them.
			try
			{
				db.execSQL("create table umvideo"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				 "path TEXT,"+     			//视频的绝对路径
				 "subTilePath TEXT,"+			//视频对应字幕的绝对路径
				 "thumbnailPath TEXT,"+			//视频封面图片的路径
				 "duration INTEGER,"+			//视频的总播放时间
				 "width INTEGER,"+				//视频分辨率的宽
				 "height INTEGER,"+				//视频分辨率的高
				 "lastPlayTime INTEGER,"+		//最近一次播放该视频的时间
				 "lastPlayDuration INTEGER"+	//最近一次播放视频到第几秒被关闭了
				 ");");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		void CreateUmStateTable(SQLiteDatabase db)	//创建数据库中的umstat表
		{
			try
			{
				db.execSQL("create table umstat" +
						"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
						"date TEXT,"+
						"launchNumber INTEGER"+
						");");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	
	
}
