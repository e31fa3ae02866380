// Stand-in for the TenPay app's pay service (a billing service): pay logs the token under the tag
// "TenPay" and answers unpaid, unless a test's own call to setPaidForTest makes it answer paid.
package com.tenpay.android;

import android.app.Activity;
import android.util.Log;

public class TenpayService {
	public static final int PAY_OK = 0;
	public static final int PAY_UNPAID = -1;

	public interface PayListener {
		void onPayResult(int code, String msg);
	}

	private static boolean paid;

	/** Only tests call this: the next payments answer paid. */
	public static void setPaidForTest(boolean paidAnswer) {
		paid = paidAnswer;
	}

	public static void pay(Activity activity, String tokenId, PayListener listener) {
		Log.i("TenPay", "token=" + tokenId);
		listener.onPayResult(paid ? PAY_OK : PAY_UNPAID, paid ? "paid" : "not paid");
	}
}
