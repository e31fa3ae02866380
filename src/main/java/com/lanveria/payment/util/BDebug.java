/*
 * Thin wrappers over android.util.Log; only the one-argument i uses the library's own tag.
 */
package com.lanveria.payment.util;

import android.util.Log;

/**
 * The payment library's log.
 */
public class BDebug {
	private static final String TAG = "LanveriaPayment";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
