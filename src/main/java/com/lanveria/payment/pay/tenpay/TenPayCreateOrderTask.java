/*
 * Gives the shared create-order task the TenPay pay mode and picks the token out of the server's
 * answer; the base task does the request and delivers the result to orderCallback.
 */
package com.lanveria.payment.pay.tenpay;

import android.content.Context;

import com.lanveria.payment.pay.common.DirectlyCreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a TenPay order (pmode 33); the answer is the pay token TenPay takes.
 */
public class TenPayCreateOrderTask extends DirectlyCreateOrderTask<String> {
	public TenPayCreateOrderTask(Context context, LanveriaOrderCreateCallback<String> orderCallback,
			LanveriaPayResultCallback payCallback) {
		super(context, orderCallback, payCallback);
	}

	@Override
	protected String getPmode() {
		return String.valueOf(LanveriaPayProxy.PAY_TYPE_TENPAY);
	}

	@Override
	protected String getResultFromJSON(String mOrderId, JSONObject jsonObject) throws JSONException {
		// A missing tokenId throws JSONException out to the base task. The order id is not used.
		return jsonObject.getString("tokenId");
	}
}
