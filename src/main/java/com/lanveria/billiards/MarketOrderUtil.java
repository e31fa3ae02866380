/*
 * Stores purchase records in the SQLite table "buyRecord" and reports them to Unity. The
 * constructor opens one writable database through MarketOrderDBHelper (name "order", version 1),
 * which this instance holds until close. save inserts one row. GetBuyRecordInfo queries one mid's
 * rows and sends them as a JSON array to NdInterface.GetBuyRecordInfoComplete.
 */
package com.lanveria.billiards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketOrderUtil {
	
	private MarketOrderDBHelper helper;  
    private SQLiteDatabase db;
	
	public MarketOrderUtil(Context context){
		helper = new MarketOrderDBHelper(context,"order", null, 1);
		db = helper.getWritableDatabase();
	}
	
	public void GetBuyRecordInfo(String mid)
	{
		String buyRecordInfo = "";
		if(db != null)
		{
			// Returns the newest 20 rows for the given mid, ordered by time, newest first.
			Cursor cursor = db.query("buyRecord", null, "mid=?", new String[]{mid}, null,null,"time desc","20");
			JSONArray jsonArray = new JSONArray();
			// With no rows, Unity receives "[]". If db or cursor is null, it receives an empty
			// string instead.
			if(cursor != null){
				while(cursor.moveToNext()){
					JSONObject jsonObject = new JSONObject();
					// If one put fails, the partly filled object is still appended.
					try
					{
						// Every column is read as a string, so status, mid and time reach Unity as
						// JSON strings, for example "mid":"42".
						jsonObject.put("id",cursor.getString(cursor.getColumnIndex("id")));
						jsonObject.put("status",cursor.getString(cursor.getColumnIndex("status")));
						jsonObject.put("mid",cursor.getString(cursor.getColumnIndex("mid")));
						jsonObject.put("time",cursor.getString(cursor.getColumnIndex("time")));
						jsonObject.put("orderID",cursor.getString(cursor.getColumnIndex("orderID")));
						jsonObject.put("productID",cursor.getString(cursor.getColumnIndex("productID")));
						jsonObject.put("transactionReceiptID",cursor.getString(cursor.getColumnIndex("transactionReceiptID")));
						jsonObject.put("transactionReceiptStr",cursor.getString(cursor.getColumnIndex("transactionReceiptStr")));
						jsonObject.put("productDec",cursor.getString(cursor.getColumnIndex("productDec")));
					}catch (JSONException e) {
						e.printStackTrace();		
					}
					jsonArray.put(jsonObject);
				}
				cursor.close();
				
				buyRecordInfo = jsonArray.toString();
			}
		}	
		UnityPlayer.UnitySendMessage("NdInterface", "GetBuyRecordInfoComplete",buyRecordInfo);
	}
	
	/**
	 * Nothing is done when db is null. SQLiteDatabase.insert returns -1 on failure, and that
	 * result is not checked, so a failed insert goes unnoticed.
	 */
	public void save(int status, int mid, long time,String orderID,String productID,String transactionReceiptID,String transactionReceiptStr,String productDec){
		if(db != null){
			ContentValues cv = new ContentValues(); 
			cv.put("status", status);
			cv.put("mid", mid);
			cv.put("time", time);
			cv.put("orderID", orderID);
			cv.put("productID", productID);
			cv.put("transactionReceiptID", transactionReceiptID);
			cv.put("transactionReceiptStr", transactionReceiptStr);
			cv.put("productDec", productDec);
			db.insert("buyRecord", null, cv);	
		}
	}
	
	/**
	 * Each close swallows its own exception, so helper.close still runs even if db.close throws.
	 */
	public void close(){
		if(db != null){
			try {
				db.close();
			} catch (Exception e) {
				
			}
			
		}
		if(helper != null){
			try {
				helper.close();
			} catch (Exception e) {
				
			}
			
		}
	}

}
