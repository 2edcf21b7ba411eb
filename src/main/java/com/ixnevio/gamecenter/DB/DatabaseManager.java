/*
 * Wraps the two tables built by DatabaseHelper in a process-wide singleton. Each table gets a
 * matching set of insert, delete, clear, drop and lookup calls: the unsuffixed methods act on list
 * and the 2-suffixed ones on list2. Every call goes through the two static handles opened in the
 * constructor, so getIntence must run first. close releases both handles but leaves the cached
 * instance set, so later getIntence calls return that same object.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {

	/**
	 * Created lazily by getIntence without synchronization, so the Context from the first call is
	 * the one used to open the database.
	 */
	private static DatabaseManager db = null;
	
	private static SQLiteDatabase databaseWriter;
	private static SQLiteDatabase databaseReader;
	private static final String TABLE_NAME = "list";
	private static final String TABLE_NAME2 = "list2";
	private static final String SQL_DROP_TABLE = "drop table if exists list";
	private static final String SQL_DROP_TABLE2 = "drop table if exists list2";
	
	@SuppressWarnings("unused")
	private Context context;// 上下文
	
	
	private DatabaseManager(Context context) {
		
		DatabaseHelper helper = new DatabaseHelper(context);
		databaseWriter = helper.getWritableDatabase(); 
		databaseReader = helper.getReadableDatabase(); 
		
		this.context = context;
	}

	/**
	 * When an instance is already cached, the Context argument is ignored.
	 */
	public static DatabaseManager getIntence(Context context) {
		if (db == null) {
			db = new DatabaseManager(context);
		}
		return db;
	}
	
	public void close() {	
		databaseWriter.close();
		databaseReader.close();
	}
	
	/*
	 * 重置表
	 */
	public void dropTable() {
		// The drop commits only if execSQL returns normally; an exception is swallowed, and
		// endTransaction then rolls back, leaving the table in place. Nothing in this class
		// recreates the table afterwards, because DatabaseHelper builds it only in onCreate.
		databaseWriter.beginTransaction();
		try{
			databaseWriter.execSQL(SQL_DROP_TABLE);
			databaseWriter.setTransactionSuccessful();
		}catch(Exception e){
		}finally {
			databaseWriter.endTransaction();
		}
	}
	
	/*
	 * 重置表
	 */
	public void dropTable2() {
		databaseWriter.beginTransaction();
		try{
			databaseWriter.execSQL(SQL_DROP_TABLE2);
			databaseWriter.setTransactionSuccessful();
		}catch(Exception e){
		}finally {
			databaseWriter.endTransaction();
		}
	}
 
	/*
	 *  文件插入列表
	 */
	public boolean insert(ContentValues cv) {
		// The row id from insert is not checked. A duplicate file key makes insert return -1 and
		// add nothing, yet this method still returns true.
		databaseWriter.insert(TABLE_NAME, null, cv);
		return true;
	}
	
	/*
	 *  文件插入列表
	 */
	public boolean insert2(ContentValues cv) {
		databaseWriter.insert(TABLE_NAME2, null, cv);
		return true;
	}
	
	/*
	 * 删除 文件
	 */
	public boolean delete(String file) {
		try {
			// Matches the exact file value, bound as an argument. Removing a path that is not
			// stored deletes nothing and still returns true.
			databaseWriter.delete(TABLE_NAME, "file = ?",
					new String[] { file });
		} catch (Exception e) {
			Log.d("ixnevio",e.toString());
		}
		return true;
	}
	
	/*
	 * 删除 文件
	 */
	public boolean delete2(String file) {
		try {
			databaseWriter.delete(TABLE_NAME2, "file = ?",
					new String[] { file });
		} catch (Exception e) {
			Log.d("ixnevio",e.toString());
			
		}
		return true;
	}
	
	/**
	 * Empties the table but keeps it, unlike dropTable. Any exception from execSQL reaches the
	 * caller.
	 */
	public boolean deleteAll() {
		Log.d("xzns", "del db");
		String sql = "DELETE FROM list";
		databaseWriter.execSQL(sql);
		return true;
	}
	
	public boolean deleteAll2() {
		Log.d("xzns", "del db");
		String sql = "DELETE FROM list2";
		databaseWriter.execSQL(sql);
		return true;
	}
	
	/*
	 * 查询单个文件 
	 */
	public String SelectHash(String file) {
		String hash = null;
		// LIMIT 1 is carried inside the selection string, so at most one row is read. Returns null
		// when no row matches. String.valueOf turns a null file into the text "null", which is
		// then searched for literally.
		Cursor cursor = databaseReader.query(TABLE_NAME, null, "file=? LIMIT 1", new String[] { String.valueOf(file) },null, null, null);
		if (cursor.moveToNext()) {
			hash = cursor.getString(cursor.getColumnIndex("hash"));
			
		}
		
		cursor.close();
		return hash;
	}
	
	/*
	 * 查询单个文件 
	 */
	public String SelectHash2(String file) {
		String hash = null;
		Cursor cursor = databaseReader.query(TABLE_NAME2, null, "file=? LIMIT 1", new String[] { String.valueOf(file) },null, null, null);
		if (cursor.moveToNext()) {
			hash = cursor.getString(cursor.getColumnIndex("hash"));
			
		}
		
		cursor.close();
		return hash;
	}
	
	/*
	 * 查询表中第一条文件记录
	 */
	public JSONObject SelectAll() {
		String file = null;
		String hash = null;
		JSONObject json = new JSONObject();
		// Only the first row the query yields is read, and no ordering is set. On an empty table,
		// file and hash both stay null. A null hash adds no entry, because org.json put drops null
		// values.
		Cursor cursor = databaseReader.query(TABLE_NAME, null,null, null, null,null, null);
		if (cursor.moveToNext()) {
			file = cursor.getString(cursor.getColumnIndex("file"));
			hash = cursor.getString(cursor.getColumnIndex("hash"));
		}
		
		try {
			json.put(file, hash);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		cursor.close();
		return json;
	}

	/*
	 * 查询表中第一条文件记录
	 */
	public JSONObject SelectAll2() {
		String file = null;
		String hash = null;
		JSONObject json = new JSONObject();
		Cursor cursor = databaseReader.query(TABLE_NAME2, null,null, null, null,null, null);
		if (cursor.moveToNext()) {
			file = cursor.getString(cursor.getColumnIndex("file"));
			hash = cursor.getString(cursor.getColumnIndex("hash"));
		}
		
		try {
			json.put(file, hash);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		cursor.close();
		return json;
	}

}
