// Stand-in for China Mobile's MM SMS billing SDK (a billing service). smsOrder logs the order
// under the tag "MMSms" and answers unpaid, unless a test's own call to setPaidForTest makes it
// answer paid (1001, with the pay code and the trade id).
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	public static final int ORDER_OK = 1001;
	public static final int ORDER_UNPAID = 1002;

	private static SMSPurchase instance;
	private static boolean paid;
	private String appId;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/** Only tests call this: the next orders answer paid. */
	public static void setPaidForTest(boolean paidAnswer) {
		paid = paidAnswer;
	}

	public static String getReason(int code) {
		return code == ORDER_OK ? "paid" : code == ORDER_UNPAID ? "not paid" : "code " + code;
	}

	public void setAppInfo(String appId, String appKey, int skin) {
		this.appId = appId;
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener, String tradeId) {
		Log.i("MMSms", "app=" + appId + " paycode=" + paycode + " trade=" + tradeId);
		// No text message is sent, and the answer comes before smsOrder returns; the MM SMS SDK
		// answers once its billing message is done.
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		result.put("TradeID", tradeId);
		listener.onBillingFinish(paid ? ORDER_OK : ORDER_UNPAID, result);
	}
}
