package com.brivovia.payment.lib.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseUtil {

	public static boolean isTableExisted(String tableName, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static boolean isColumnExisted(String tableName, String columnName, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			return cursor.getColumnIndex(columnName) != -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
