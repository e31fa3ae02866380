/*
 * Log helpers for the rest of the app; print always uses the Lanveria tag, and the other methods
 * use the caller's tag.
 */
package com.lanveria.util;

import android.util.Log;

public class BDebug {
	private static final String TAG = "Lanveria";

	public static void print(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
