/*
 * Reads cached thread-list rows back for display and marks which threads are already stored. Each
 * public method opens its own read connection through a new MySQLiteHelper and closes it before
 * returning. The private helpers isExisted and restore therefore depend on database having been
 * set by open. Only the threadlist table is queried.
 */
package cn.com.elrotor.bbs.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.com.elrotor.bbs.types.VocThreadList;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.utils.Preferences;

import java.util.ArrayList;

/**
 * 概述：  查询所有数据表记录,用于数据回显 <p/>
 */
public class RestoreDbAdapter {

	/**
	 * Assigned by open and used by isExisted and restore; it is unset until open is first called.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private Context context;
	public final boolean DEBUG = Preferences.DEBUG; //调试时,DEBUG设置为true;非调试状态下,设置为false
	private final String TAG="RestoreDbAdapter";
	
	public RestoreDbAdapter(Context context){
		this.context=context;
	}
	
	// 打开连接
	public RestoreDbAdapter open() throws SQLException { 
		dbHelper = new MySQLiteHelper(context);
		database = dbHelper.getReadableDatabase(); 
		return this;   
	}
	
	//关闭连接  
	public void close() {
		database.close(); 
		dbHelper.close();  
	}
	
	//批量查询 threads 数据库是否存在
	public void isExistedThreadList(ArrayList<VocType> threads,int type){
		// The whole list is checked under one open and close rather than one per element, and each
		// VocThreadList gets its history flag set in place; every element must be a VocThreadList,
		// or the cast throws.
		this.open();
		boolean bool = false;
		for (int i = 0, j = threads.size(); i < j; i++) {
			bool = this.isExisted(1, type,((VocThreadList)threads.get(i)).getTid() );
			((VocThreadList)threads.get(i)).setHistory( bool );
		}
		this.close();
	}
	
	//单条查询 threads 数据库是否存在
	public boolean isExistedThreadList(int type , String tid){
		// The single-tid form opens and closes its own connection around one lookup.
		this.open();
		boolean bool = this.isExisted(1, type, tid);
		this.close();
		return bool;
	}
	
	//统计 threadlist 数据表中是否存在该 tid 记录
	private boolean isExisted(int tableid , int type, String id){
		String table = "threadlist";
		// type is concatenated into the SQL as an integer, while the tid is bound as parameter 1;
		// the tableid argument does not affect the query.
		SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM "+table+" WHERE tid=? AND type="+type+" limit 1");
		// A null tid is bound as NULL, and tid=NULL never matches in SQL, so the result is false.
		if (id == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, id);
		}
		long count = statement.simpleQueryForLong();
		statement.close();
		// Any positive count reports true; for example, a count of 2 is still true.
		return count > 0 ? true : false;
	}
	
	
	/*-----------------------------------------数据回显------------------------------------------*/
	//查询threads记录
	public ArrayList<VocType> restoreThreadList(int type , int from , int count ){
		return restore(1, type, from, count);
	}
	
	private ArrayList<VocType> restore(int tableid , int type , int from , int count ){
		this.open();
		String table="threadlist";
		ArrayList<VocType> arr = new ArrayList<VocType>();
		VocType value;
		
		switch (tableid) {
		case 1://threads
			// Rows of the given type come newest updated_at first, and the limit string is
			// offset,count, so from=20 and count=10 yields rows 21 to 30.
			Cursor cursor = database.query( table ,new String[]{ "tid" ,"title","author","fidname" , "postdate","updated_at" }, "type="+type, null, null, null, "updated_at DESC", from+","+count);
			if( cursor!=null && !cursor.isClosed() ){
				while (cursor.moveToNext()) {
					value = new VocThreadList();
					((VocThreadList)value).setTid( cursor.getString(0) );
					((VocThreadList)value).setTitle( cursor.getString(1) );
					((VocThreadList)value).setAuthor( cursor.getString(2) );
					((VocThreadList)value).setFidname( cursor.getString(3) );
					((VocThreadList)value).setPostdate( cursor.getString(4) );
					arr.add(value);
				}
				cursor.close();
			}
			break;
		// Any tableid other than 1 returns an empty list.
		default:
			break;
		}
		
		// The connection is closed before returning, so the entries hold only strings copied out
		// of the cursor.
		this.close();
		return  arr ;
	}

}
