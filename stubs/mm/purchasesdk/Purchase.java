// Stand-in for China Mobile's MM billing SDK (a billing service). init answers onInitFinish once
// the SDK has "started" (half a second later, on the main thread); order answers onBillingFinish
// unpaid, unless a test's own call to setPaidForTest makes it answer paid.
package mm.purchasesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	public static final String INIT_OK = "100";
	public static final String ORDER_OK = "1030000";
	public static final String ORDER_UNPAID = "1040001";
	private static final long INIT_TIME_MS = 500;

	private static Purchase instance;
	private static boolean paid;
	private String appId;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** Only tests call this: the next orders answer paid. */
	public static void setPaidForTest(boolean paidAnswer) {
		paid = paidAnswer;
	}

	public static String getReason(String code) {
		if (ORDER_OK.equals(code)) {
			return "paid";
		}
		if (ORDER_UNPAID.equals(code)) {
			return "not paid";
		}
		return "unknown code " + code;
	}

	public void setAppInfo(String appId, String appKey, int skin) {
		this.appId = appId;
	}

	public void init(Activity activity, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		}, INIT_TIME_MS);
	}

	public String order(Activity activity, String paycode, int quantity, String tradeId,
			boolean multi, OnPurchaseListener listener) {
		// quantity and multi are ignored, and onBillingFinish runs before order returns, whereas
		// the MM SDK answers only after the user acts on its pay screen.
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("Paycode", paycode);
		result.put("TradeID", tradeId);
		if (paid) {
			result.put("OrderId", appId + "-" + tradeId);
			listener.onBillingFinish(ORDER_OK, result);
		} else {
			listener.onBillingFinish(ORDER_UNPAID, result);
		}
		return tradeId;
	}
}
