/*
 * Opens the app's local SQLite database and defines its four cache tables. SQLiteOpenHelper calls
 * onCreate when the file has no schema yet and onUpgrade when the stored version is below
 * DATABASE_VERSION. Here onUpgrade drops every table and recreates it. RestoreDbAdapter reads
 * threadlist and StoreDbAdapter inserts into cat and threadlist, each through a new helper per
 * connection.
 */
package cn.com.elrotor.bbs.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.elrotor.bbs.utils.Preferences;

/**
 * 概述：  本地数据库帮助类<p/>
 */
public class MySQLiteHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "vocbbsdb";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards every cached row.
	 */
	private static final int DATABASE_VERSION = 2;
	private final String TAG = "MySQLiteHelper";
	public final boolean DEBUG = Preferences.DEBUG; //调试时,DEBUG设置为true;非调试状态下,设置为false
	
	public MySQLiteHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	//如果当前数据库文件不存在，就会自动创建;如果已存在就不做任何改变  
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the thread table has a primary key, so duplicate threadlist rows are kept out only
		// by StoreDbAdapter deleting before it inserts; updated_at defaults to the insert time,
		// which RestoreDbAdapter sorts on.
		db.execSQL( "CREATE TABLE cat (fid INTEGER DEFAULT NULL,type INTEGER DEFAULT NULL,title TEXT DEFAULT NULL,'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL( "CREATE TABLE threadlist (tid INTEGER  DEFAULT NULL,type INTEGER DEFAULT NULL,postdate INTEGER  DEFAULT NULL,title TEXT DEFAULT NULL,author TEXT  DEFAULT NULL,fidname TEXT  DEFAULT NULL,'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL( "CREATE TABLE thread (tid INTEGER  PRIMARY KEY DEFAULT NULL,type INTEGER DEFAULT NULL,postdate INTEGER  DEFAULT NULL,views INTEGER  DEFAULT NULL,replies INTEGER  DEFAULT NULL,username TEXT DEFAULT NULL,avatar TEXT DEFAULT NULL,subject TEXT DEFAULT NULL,content BLOB DEFAULT NULL,'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL( "CREATE TABLE activitylist (tid INTEGER  DEFAULT NULL,type INTEGER DEFAULT NULL,aid INTEGER  DEFAULT NULL,starttimefrom INTEGER DEFAULT NULL,applynumber INTEGER  DEFAULT NULL,title TEXT DEFAULT NULL,pic TEXT DEFAULT NULL,'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
	}

	//数据表升级(不断清除原有数据并新建新表）
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE IF EXISTS cat");
		db.execSQL("DROP TABLE IF EXISTS threadlist");
		db.execSQL("DROP TABLE IF EXISTS thread");
		db.execSQL("DROP TABLE IF EXISTS activitylist");
		// The tables must be recreated after the drops, or the upgraded database would have no
		// tables at all.
		onCreate(db);
		
	}
	

}
