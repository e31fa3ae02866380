// Stand-in for China Unicom's Wo store pay SDK (a billing service). pay logs the order under the
// tag "Unicom" and answers failed (2), unless a test's own call to setPayResultForTest sets
// another flag (1 success, 3 cancel).
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	private static Utils instance;
	private static int payResult = 2;
	private String appId;

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/** Only tests call this: the flag the next payments answer. */
	public static void setPayResultForTest(int flag) {
		payResult = flag;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company,
			String phone, String game, UnipayPayResultListener listener) {
		this.appId = appId;
		Log.i("Unicom", "init " + appId);
	}

	public void setBaseInfo(Context context, boolean a, boolean b, String url) {
	}

	public void pay(Context context, String vacCode, String customCode, String desc, String amount,
			String orderId, String uid, VacMode mode, UnipayPayResultListener listener) {
		Log.i("Unicom", "pay app=" + appId + " vac=" + vacCode + " code=" + customCode + " order=" + orderId);
		listener.PayResult(customCode, payResult, 0, payResult == 1 ? "" : "not paid");
	}
}
