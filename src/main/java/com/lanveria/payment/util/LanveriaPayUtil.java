/*
 * Stores the params for later lookups through BConstant, places the wrapped callback in
 * MainActivity's static field, and then starts that screen.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.pay.imp.PayAllCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import java.util.HashMap;

/**
 * The payment library's entry: opens the pay method screen for the params (amt, desc, appid,
 * sid, orientation, payNewHost ...), whose outcome reaches the callback.
 */
public class LanveriaPayUtil {
	public static void pay(Activity activity, HashMap<String, String> params, LanveriaPayResultCallback callback) {
		BConstant.setParameterMap(params);
		// The field is static, so each call replaces the callback of any payment still open.
		MainActivity.mIPayCallback = new PayAllCallback(activity, callback);
		activity.startActivity(new Intent(activity, MainActivity.class));
	}
}
