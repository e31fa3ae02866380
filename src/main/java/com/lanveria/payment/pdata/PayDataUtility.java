/*
 * Keeps one static buffer of step records and a pay type, shared by every caller through
 * synchronized static methods. sendPayData takes a snapshot, resets both, and sends the snapshot
 * from a new thread.
 */
package com.lanveria.payment.pdata;

import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the steps of a payment (screen shown, order created, result...) and the pay type
 * (1 paid, 2 not paid), and sends them to the pay server when the pay screen closes.
 */
public class PayDataUtility {
	private static JSONArray steps = new JSONArray();
	private static String ptype = "";

	public static synchronized void addPayData(String step, String pmode, String orderId) {
		try {
			// For example, addPayData("show", "20", null) appends {step: show, pmode: 20, order:
			// "", time: now in ms}; a null order id is stored as "".
			steps.put(new JSONObject().put("step", step).put("pmode", pmode)
					.put("order", orderId == null ? "" : orderId).put("time", System.currentTimeMillis()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void setPtype(String type) {
		ptype = type;
	}

	/** Sends what was collected with the payment's appid and sid, then starts afresh. */
	public static synchronized void sendPayData(HashMap<String, String> params) {
		final HashMap<String, String> request = new HashMap<String, String>();
		final String host = BConstant.getPayApiCnHost(null, "payNewHost", params);
		// Without params the request carries no appid or sid, and the host comes from the stored
		// parameter map alone.
		if (params != null) {
			request.put("appid", params.get("appid"));
			request.put("sid", params.get("sid"));
		}
		request.put("ptype", ptype);
		request.put("data", steps.toString());
		// Reset before the host check, so collected steps are dropped rather than kept when no
		// host is known.
		steps = new JSONArray();
		ptype = "";
		if (host == null) {
			return;
		}
		// The request runs off the calling thread and its answer is ignored.
		new Thread() {
			@Override
			public void run() {
				BHttpRequest.requestNewGet(null, host + "appv2/paydata", request);
			}
		}.start();
	}
}
