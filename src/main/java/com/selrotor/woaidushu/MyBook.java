package com.selrotor.woaidushu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reader's library: one row per downloaded book, with path the local text file and time
 * the last download, so "time DESC" lists the newest first.
 */
public class MyBook extends SQLiteOpenHelper {

	public MyBook(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table myBook (id text, title text, author text, path text, time text,"
				+ " type integer, now integer, ready text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
