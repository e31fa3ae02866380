/*
 * openPayScreen sets up a plain host activity, calls LanveriaPayUtil.pay and builds MainActivity
 * from the intent that call started, so the screen gets the same extras a real host's call gives
 * it; openPay returns just the activity. Recorder's methods share one lock, so the list can be
 * written and read from any thread. Tests call waitUntil wherever a result depends on main-looper
 * posts, because it runs them between checks.
 */
package com.lanveria.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payserver.PayServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the payment library's tests: the pay params for the pay server stand-in, a callback
 * that records what it hears, opening the pay screen as LanveriaPayUtil.pay does, and waiting
 * for the library's background work.
 */
public class PaymentTestSupport {
	/** What a callback heard, as "success:CODE", "failure:CODE" or "order:PMODE". */
	public static class Recorder implements LanveriaPayResultCallback {
		/**
		 * Holds every entry in arrival order, including the "order:" entries that results() leaves
		 * out.
		 */
		public final List<String> heard = new ArrayList<String>();

		@Override
		public synchronized void onOrderCreated(String orderId, String pmode, HashMap<?, ?> map) {
			heard.add("order:" + pmode);
		}

		@Override
		public synchronized void onSuccess(LanveriaPayResultCodes code, String message) {
			heard.add("success:" + code);
		}

		@Override
		public synchronized void onFailure(LanveriaPayResultCodes code, String message) {
			heard.add("failure:" + code);
		}

		/**
		 * Returns a new list without the "order:" entries, so a caller can keep it while more
		 * results arrive.
		 */
		public synchronized List<String> results() {
			List<String> results = new ArrayList<String>();
			for (String h : heard) {
				if (!h.startsWith("order:")) {
					results.add(h);
				}
			}
			return results;
		}
	}

	public static HashMap<String, String> params(PayServer server) {
		// A new map each call, so a test can remove or add keys without affecting other pays.
		// payNewHost points at the given server.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("amt", "6");
		params.put("desc", "金币");
		params.put("appid", "1001");
		params.put("sid", "7");
		params.put("sitemid", "u1");
		params.put("payNewHost", server.baseUrl());
		return params;
	}

	/** Calls LanveriaPayUtil.pay from a host activity and opens the pay screen it starts. */
	public static ActivityController<MainActivity> openPayScreen(HashMap<String, String> params,
			LanveriaPayResultCallback callback) {
		Activity host = Robolectric.setupActivity(Activity.class);
		LanveriaPayUtil.pay(host, params, callback);
		// Takes the intent pay started from the application's queue; if pay started nothing it is
		// null.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, started).setup();
	}

	public static MainActivity openPay(HashMap<String, String> params, LanveriaPayResultCallback callback) {
		return openPayScreen(params, callback).get();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 400 tries 25 ms apart give about ten seconds. The main looper is idled before each check
		// so posted work can run.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
