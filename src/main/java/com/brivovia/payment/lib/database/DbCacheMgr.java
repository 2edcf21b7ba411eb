package com.brivovia.payment.lib.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * One open database per file path, shared by readers and writers.
 */
class DbCacheMgr {

	private static final HashMap<String, SQLiteDatabase> sCache = new HashMap<String, SQLiteDatabase>();

	static synchronized SQLiteDatabase getCacheWriteDb(String path) {
		SQLiteDatabase db = sCache.get(path);
		if (db == null || !db.isOpen()) {
			try {
				db = SQLiteDatabase.openOrCreateDatabase(path, null);
			} catch (Exception e) {
				return null;
			}
			sCache.put(path, db);
		}
		return db;
	}

	static SQLiteDatabase getCacheReadDb(String path) {
		return getCacheWriteDb(path);
	}
}
