// Stand-in for China Telecom's TianYi pay SDK (a billing service): pay logs what it is given under
// the tag "TianYi" and answers unpaid, unless a test's own call to setPaidForTest makes it answer
// paid.
package com.telecom.tianyi;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class TianYiPay {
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

	public static void pay(Activity activity, Map<String, String> payParams, PayListener listener) {
		Log.i("TianYi", String.valueOf(payParams));
		listener.onPayResult(paid ? PAY_OK : PAY_UNPAID, paid ? "paid" : "not paid");
	}
}
