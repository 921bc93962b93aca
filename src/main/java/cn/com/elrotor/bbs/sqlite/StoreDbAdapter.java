/*
 * Writes category and thread-list records into the local cache. Each public method opens a
 * writable connection through a new MySQLiteHelper, does its work through the private helpers and
 * then closes it. _create and _delRecord therefore must only run between _open and _close.
 */
package cn.com.elrotor.bbs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.com.elrotor.bbs.types.VocCategory;
import cn.com.elrotor.bbs.types.VocThreadList;
import cn.com.elrotor.bbs.types.VocType;
import cn.com.elrotor.bbs.utils.Preferences;

import java.util.ArrayList;

/**
 * 概述：  用于存储数据<p/>
 */
public class StoreDbAdapter {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private Context context;
	public final boolean DEBUG = Preferences.DEBUG; //调试时,DEBUG设置为true;非调试状态下,设置为false
	private final String TAG="StoreDbAdapter";
	
	public StoreDbAdapter(Context context){
		this.context = context;
	}
	
	// 打开连接 
	private StoreDbAdapter _open() throws SQLException {
		dbHelper = new MySQLiteHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	//关闭连接  
	private void _close() {
		database.close();
		dbHelper.close();
	}

	//新建一条记录
	private void _create(VocType obj , int type ) {
		// For a category, only its fid is stored; the other fields of VocCategory are not written.
		String table = "";
		ContentValues values = new ContentValues();

		// cat
		if ( obj instanceof VocCategory) {
			table = "cat";
			values.put("fid", ((VocCategory)obj).getFid());
			// threadList
		} else if (obj instanceof VocThreadList) {
			table = "threadlist";
			VocThreadList value = (VocThreadList)obj;
			// Deleting any row with the same tid and type first keeps at most one row per pair;
			// the new insert also gets a fresh updated_at, which moves it to the front of
			// restoreThreadList.
			database.execSQL("delete from " + table + " where tid=? and type=?", new Object[]{ value.getTid(), type }); //唯一性
			values.put("tid", value.getTid());
			values.put("title", value.getTitle());
			values.put("author", value.getAuthor());
			values.put("fidname", value.getFidname());
			values.put("postdate", value.getRawPostdate());
			values.put("type", type);
		} else {
			// Any other VocType subclass is ignored, and nothing is inserted.
			return;
		}
		database.insert(table, null,values);
	}

	//删除相关数据表的记录
	private void _delRecord(String table, String condition) {
		// condition is appended as given, so it must carry its own WHERE; an empty condition
		// deletes every row, which clearThreadlist relies on.
		String sql = "delete from " + table+" "+condition;
		database.execSQL(sql);
	}

	/*添加数据 app*/
	public void create(VocType obj , int type ) {
		_open();
		_create(obj, type);
		_close(); 
	}

	/*删除数据 app*/
	public void delRecord(String table, String condition) {
		_open();
		_delRecord(table,condition);
		_close();
	}

	//删除某条记录
	public void delThreadlist(int type , String id){
		_open();
		database.execSQL("delete from threadlist where tid=? and type=?", new Object[]{ id, type });
		_close();
	}
	
	//清空threadlist
	public void clearThreadlist(){
		_open();
		_delRecord("threadlist", "");
		_close();
	}
	
	//批量插入记录 threads
	public void create(ArrayList<VocType> threads,int type){
		_open();
		// Iterating backwards inserts the first element last, so its row gets an insert time no
		// earlier than any other row in the batch.
		for (int i = threads.size()-1; i >=0; i--) {
			_create(threads.get(i),type);
		}
		_close();
	}
	
}
