package com.evbedor.historyfunctionality;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The battery log: one row for each change of battery status or level. A row's status code
 * packs the status, the plug type and the status age (0: a transition, 1: an ongoing state).
 */
public class LogDatabase {
	private static final String DATABASE_NAME = "battery_log.db";
	private static final String TABLE = "logs";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public LogDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, "
						+ "status INTEGER NOT NULL, level INTEGER NOT NULL, "
						+ "time INTEGER NOT NULL);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private SQLiteDatabase open() {
		if (db == null)
			db = helper.getWritableDatabase();
		return db;
	}

	/** Every row, oldest first, or newest first when reversed; null when the file can't open. */
	public Cursor getAllLogs(boolean reversed) {
		String order = reversed ? " DESC" : " ASC";
		try {
			return open().query(TABLE, new String[] { "_id", "status", "level", "time" },
					null, null, null, null, "time" + order + ", _id" + order);
		} catch (SQLiteException e) {
			return null;
		}
	}

	public void logStatus(int status, int plugged, int statusAge, int level, long time) {
		ContentValues row = new ContentValues();
		row.put("status", status * 100 + plugged * 10 + statusAge);
		row.put("level", level);
		row.put("time", time);
		open().insert(TABLE, null, row);
	}

	/** Returns {status, action (plug type), status_age}. */
	public static int[] decodeStatus(int statusCode) {
		return new int[] { statusCode / 100, (statusCode / 10) % 10, statusCode % 10 };
	}

	public void close() {
		helper.close();
		db = null;
	}
}
