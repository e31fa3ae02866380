/*
 * Pays through AiDongManPay. doLanveriaPayment copies the product name, sum, order id and mid out
 * of paramMap. It then maps the library's result code onto the callback: PAY_OK goes to onSuccess
 * and any other code to onFailure, each with the library's message.
 */
package com.lanveria.payment.pay.aidongman;

import android.app.Activity;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.util.BUtility;
import com.aidongman.pay.AiDongManPay;

import java.util.HashMap;

/**
 * Pays through AiDongMan with the product, price and order of the payment.
 */
public class AiDongMan implements LanveriaPayable {
	private final Activity mActivity;

	public AiDongMan(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void doLanveriaPayment(String prepayId, String callbackURL, HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		// Only these four keys reach the library; a fresh map keeps other paramMap entries out.
		HashMap<String, String> payParams = new HashMap<String, String>();
		for (String key : new String[] { LanveriaPayProxy.KEY_PRODUCT_NAME, LanveriaPayProxy.KEY_SUM,
				LanveriaPayProxy.KEY_ORDER_ID, LanveriaPayProxy.KEY_MID }) {
			// Each value is read through BUtility.getResult, keyed by the proxy's constants.
			payParams.put(key, BUtility.getResult(paramMap, key));
		}
		AiDongManPay.pay(mActivity, payParams, new AiDongManPay.PayListener() {
			@Override
			public void onPayResult(int code, String msg) {
				if (code == AiDongManPay.PAY_OK) {
					callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, msg);
				} else {
					callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, msg);
				}
			}
		});
	}
}
