/*
 * Turns the payment's parameter map into the five fields TianYiPay needs, then reports its result
 * code to the callback as success or failure.
 */
package com.lanveria.payment.pay.tianyikongjian;

import android.app.Activity;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.util.BUtility;
import com.telecom.tianyi.TianYiPay;

import java.util.HashMap;

/**
 * Pays through China Telecom's TianYi space with the game's TianYi app id and code.
 */
public class TianYiKongJian implements LanveriaPayable {
	private final Activity mActivity;

	public TianYiKongJian(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void doLanveriaPayment(String prepayId, String callbackURL, HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		// A fresh map is built so only these five keys go to TianYiPay; prepayId and callbackURL
		// are not read.
		HashMap<String, String> payParams = new HashMap<String, String>();
		for (String key : new String[] { LanveriaPayProxy.KEY_APP_TIANYI_ID, LanveriaPayProxy.KEY_APP_CODE,
				LanveriaPayProxy.KEY_SUM, LanveriaPayProxy.KEY_PRODUCT_NAME, LanveriaPayProxy.KEY_ORDER_ID }) {
			// A missing key, or a null paramMap, gives an empty string rather than null, so
			// TianYiPay always gets all five keys.
			payParams.put(key, BUtility.getResult(paramMap, key));
		}
		TianYiPay.pay(mActivity, payParams, new TianYiPay.PayListener() {
			@Override
			public void onPayResult(int code, String msg) {
				// Any code other than PAY_OK is reported as a failure, with TianYiPay's msg as the
				// description.
				if (code == TianYiPay.PAY_OK) {
					callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, msg);
				} else {
					callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, msg);
				}
			}
		});
	}
}
