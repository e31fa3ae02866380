// Stand-in for Alipay's pay SDK (a billing service). pay logs the order info it is handed under
// the tag "Alipay" and answers unpaid, unless a test's own call to setPaidForTest makes it
// answer paid.
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PayTask {
	public interface OnPayListener {
		void onPaySuccess(Context context, String resultStatus, String msg, String memo);

		void onPayFailed(Context context, String resultStatus, String msg, String memo);
	}

	private static boolean paid;
	private final Activity activity;
	private final OnPayListener listener;

	public PayTask(Activity activity, OnPayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** Only tests call this: the next payments answer paid. */
	public static void setPaidForTest(boolean paidAnswer) {
		paid = paidAnswer;
	}

	public void pay(String payInfo) {
		Log.i("Alipay", payInfo);
		if (paid) {
			listener.onPaySuccess(activity, "paid", "paid", "");
		} else {
			listener.onPayFailed(activity, "unpaid", "not paid", "");
		}
	}
}
