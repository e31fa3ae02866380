/*
 * Asks the pay server for an order through the shared create-order task, then hands the returned
 * pay string to Alipay's PayTask and maps its two outcomes onto the caller's result callback. The
 * class only supplies the pay mode and which answer field to read. The base task runs the request
 * and calls the order callback built in the constructor.
 */
package com.lanveria.payment.pay.alipay;

import android.app.Activity;
import android.content.Context;

import com.alipay.android.app.pay.PayTask;
import com.lanveria.payment.pay.common.DirectlyCreateOrderTask;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an Alipay order (pmode 244), whose answer is the signed order info, and pays it with
 * Alipay's PayTask.
 */
public class AlipayMiniOrderCallback extends DirectlyCreateOrderTask<String> {
	public AlipayMiniOrderCallback(final Activity activity, final LanveriaPayResultCallback callback) {
		super(activity, new LanveriaOrderCreateCallback<String>() {
			@Override
			public void onCallback(String payInfo) {
				// A null pay string starts no payment here. The caller's callback is also handed
				// to the base task as its pay callback.
				if (payInfo != null) {
					new PayTask(activity, new PayTask.OnPayListener() {
						@Override
						public void onPaySuccess(Context context, String resultStatus, String msg, String memo) {
							// resultStatus goes on as the description; msg and memo are dropped.
							callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, resultStatus);
						}

						@Override
						public void onPayFailed(Context context, String resultStatus, String msg, String memo) {
							callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, resultStatus);
						}
					}).pay(payInfo);
				}
			}
		}, callback);
	}

	@Override
	protected String getPmode() {
		return String.valueOf(LanveriaPayProxy.PAY_TYPE_ALIPAY_LITE);
	}

	@Override
	protected String getResultFromJSON(String mOrderId, JSONObject jsonObject) throws JSONException {
		return jsonObject.getString("payInfo");
	}
}
