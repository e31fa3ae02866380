/*
 * Gives the shared create-order task the UnionPay pay mode and returns the answer's xml field as
 * plain text; pulling the tn out of that XML is left to the pay side.
 */
package com.lanveria.payment.pay.unionpay;

import android.content.Context;

import com.lanveria.payment.pay.common.DirectlyCreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a UnionPay order (pmode 20); the answer is the order XML (merchantOrderId, tn).
 */
public class UnionPayCreateOrderTask extends DirectlyCreateOrderTask<String> {
	public UnionPayCreateOrderTask(Context context, LanveriaOrderCreateCallback<String> orderCallback,
			LanveriaPayResultCallback payCallback) {
		super(context, orderCallback, payCallback);
	}

	@Override
	protected String getPmode() {
		return String.valueOf(LanveriaPayProxy.PAY_TYPE_UNION_PAY);
	}

	@Override
	protected String getResultFromJSON(String mOrderId, JSONObject jsonObject) throws JSONException {
		// The XML comes back as one string. A missing xml key throws JSONException to the base
		// task.
		return jsonObject.getString("xml");
	}
}
