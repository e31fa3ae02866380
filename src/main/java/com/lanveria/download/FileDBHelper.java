/*
 * Keeps, in table filedownlog of pool.db, how many bytes have been written for each download URL
 * so FileDownloader can resume. Every method opens the database, runs one statement and closes it
 * again.
 */
package com.lanveria.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "pool.db";

	private static final int VERSION = 1;

	public FileDBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), downlength INTEGER)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Throws away all saved offsets; only runs once VERSION is raised above 1.
		String sql = "DROP TABLE IF EXISTS filedownlog";
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * No uniqueness check, so calling it twice for one path leaves two rows.
	 */
	public void insert(String path, int downlength) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("insert into filedownlog(downpath, downlength) values(?,?)",
							new Object[] { path, downlength });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	public void update(String path, int downlength) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			// Changes every row for the path, duplicates included.
			db.execSQL(
					"update filedownlog set downlength=? where downpath=?",
					new Object[] { downlength, path });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	public void delete(String path) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from filedownlog where downpath=?",
				new Object[] { path });
		db.close();
	}

	/**
	 * Returns 0 when the path has no row; with several rows the last one read wins.
	 */
	public int select(String path) {
		SQLiteDatabase db = this.getReadableDatabase();
		int result = 0;
		Cursor cursor = db.rawQuery(
				"select downlength from filedownlog where downpath=?",
				new String[] { path });
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return result;
	}

}
