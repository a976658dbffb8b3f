/*
 * Creates and upgrades the local SQLite database "books.db". Android runs onCreate the first time
 * the database is opened, building a collection table and a download table. It runs onUpgrade when
 * VERSION is higher than the stored version.
 */
package com.velrelor.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	private static final String DATABASE_NAME = "books.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the two tables and
	 * the rows in them.
	 */
	private static final int VERSION = 1;
	 public static final String TABLE_COLLECT="BOOKCOLLECT" ;
	 public static final String TABLE_DOWN="BOOKDOWN";
	 public static final String TABLE_HISTORY="HISTORY";

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_COLLECT + "( id integer primary key autoincrement, name text, cover text,auther text,reader text,score text,desc text,cid integer,ccash integer);";
		// contentid is unique, so inserting a second download row with the same contentid fails.
		String sqlDown = "CREATE TABLE " + TABLE_DOWN + "( id integer primary key autoincrement,contentid integer unique, bookid integer, name text,bookname text, cover text,auther text,url text,status text,readsize integer,filesize integer);";
		db.execSQL(sql);
		db.execSQL(sqlDown);
	}

	/**
	 * 如果表存在则删除表，然后再通过onCreate方法创建表。
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_COLLECT;
		String sqlDown = "DROP TABLE IF EXISTS " + TABLE_DOWN;
		db.execSQL(sql);
		db.execSQL(sqlDown);
		// Rebuilds the dropped tables with the current schema, so stored collections and downloads
		// are lost.
		onCreate(db);
	}
	
}
