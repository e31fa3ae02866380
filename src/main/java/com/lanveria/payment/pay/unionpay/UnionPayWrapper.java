/*
 * Starts the UnionPay plugin with the tn read from the order XML and parks the callback in a
 * static field until the pay screen forwards the plugin's Intent to onPayResult. The two halves
 * meet only through that field, so doLanveriaPayment must run before onPayResult, and only one
 * payment can wait at a time.
 */
package com.lanveria.payment.pay.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.util.BUtility;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

/**
 * Pays a UnionPay order through the UnionPay plugin. The order XML comes as callbackURL; the
 * plugin answers in the pay screen's onActivityResult, which hands it to onPayResult.
 */
public class UnionPayWrapper implements LanveriaPayable {
	/** "00" is the plugin's production server. */
	private static final String MODE = "00";
	/**
	 * Static so the static onPayResult can reach it. A second payment started before the first
	 * answers replaces it.
	 */
	private static LanveriaPayResultCallback pending;
	private final Activity mActivity;

	public UnionPayWrapper(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void doLanveriaPayment(String prepayId, String callbackURL, HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		String tn;
		try {
			// Only callbackURL is read, and the first tn element's text is the trade number. XML
			// that fails to parse, or has no tn element (item(0) is null), lands in the catch.
			tn = BUtility.parseXmlStrToDoc(callbackURL).getElementsByTagName("tn").item(0).getTextContent();
		} catch (Exception e) {
			callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, callbackURL);
			return;
		}
		// Set before the plugin starts, so the callback is already in place when its answer comes
		// back.
		pending = callback;
		UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, tn, MODE);
	}

	/** The plugin's answer ("pay_result": success, fail or cancel) to the pending payment. */
	public static void onPayResult(Intent data) {
		String result = data == null ? null : data.getStringExtra("pay_result");
		// A missing Intent or extra returns early and leaves the pending callback in place for a
		// later answer.
		if (pending == null || result == null) {
			return;
		}
		LanveriaPayResultCallback callback = pending;
		// Cleared before reporting, so a repeated answer finds nothing pending and the payment is
		// reported once.
		pending = null;
		// Case is ignored. Any value other than success or cancel, such as "fail", is reported as
		// a failure.
		if (result.equalsIgnoreCase("success")) {
			callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, result);
		} else if (result.equalsIgnoreCase("cancel")) {
			callback.onFailure(LanveriaPayResultCodes.STATUS_CANCEL, result);
		} else {
			callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
		}
	}
}
