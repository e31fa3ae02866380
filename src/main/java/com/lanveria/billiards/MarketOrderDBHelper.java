/*
 * Gives SQLite access to the purchase records: onCreate makes the single buyRecord table, with one
 * row per purchase holding its status, time, order and product ids, and its receipt.
 */
package com.lanveria.billiards;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchase records database that MarketOrderUtil reads and writes.
 */
public class MarketOrderDBHelper extends SQLiteOpenHelper {

	public MarketOrderDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS buyRecord (id integer primary key autoincrement, status INTEGER, "
				+ "mid INTEGER, time INTEGER, orderID varchar(100), productID varchar(100), "
				+ "transactionReceiptID varchar(100), transactionReceiptStr TEXT, productDec TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change keeps no rows: the table is dropped here and onCreate rebuilds it
		// empty.
		db.execSQL("DROP TABLE IF EXISTS buyRecord");
		onCreate(db);
	}
}
