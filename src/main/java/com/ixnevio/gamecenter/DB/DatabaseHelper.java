/*
 * Opens the app's SQLite database file at schema version 1 and, on first creation, builds two
 * tables of the same shape. Each table has a file path of up to 128 characters as its primary key,
 * a one-character v column and a 32-character hash.
 */
package com.ixnevio.gamecenter.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final static int DATABASE_VERSION = 1;
	private final static String DB_NAME = "youkiaxzns.db";
	public final static String TABLE_NAME = "list";
	public final static String TABLE_NAME2 = "list2";
	/**
	 * Because file is the primary key, each path can have at most one row per table. Both
	 * statements use "if not exists", so running them against tables that already exist does
	 * nothing.
	 */
	private final static String SQL_CREATE_TABLE = "create table if not exists "+TABLE_NAME+" ( file varchar(128) primary key not null, "
			+ "   v char(1),   hash varchar(32)   )";

	private final static String SQL_CREATE_TABLE2 = "create table if not exists "+TABLE_NAME2+" ( file varchar(128) primary key not null, "
			+ "   v char(1),   hash varchar(32)   )";

	public DatabaseHelper( Context context){
		super(context,DB_NAME,null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
		db.execSQL(SQL_CREATE_TABLE2);
	}

	/**
	 * Empty, so raising DATABASE_VERSION runs this without any schema change, and existing tables
	 * keep their current columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
