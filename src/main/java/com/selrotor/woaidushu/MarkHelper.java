package com.selrotor.woaidushu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Bookmarks: path is the book file, begin the byte offset of the marked page, word its first
 * line and time when it was added.
 */
public class MarkHelper extends SQLiteOpenHelper {

	public MarkHelper(Context context) {
		super(context, "markhelper", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table markhelper (path text, begin integer, word text, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
