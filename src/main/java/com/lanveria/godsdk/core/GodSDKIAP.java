/*
 * Sends a pay request, with the params unchanged, to the first IAP plugin whose getPmode equals
 * the "pmode" field of the JSON params. When nothing matches, the IAPListener gets onPayFailed
 * with main status 20100 and sub status 20103.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;

import org.json.JSONObject;

/**
 * Pays through the IAP plugin whose pmode is the "pmode" of the pay JSON.
 */
public class GodSDKIAP {
	private static GodSDKIAP _instance;
	private IAPListener mIAPListener;
	private boolean mDebug;

	public static synchronized GodSDKIAP getInstance() {
		if (_instance == null) {
			_instance = new GodSDKIAP();
		}
		return _instance;
	}

	public void setIAPListener(IAPListener listener) {
		mIAPListener = listener;
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public void requestPay(Activity activity, String params) {
		String pmode = null;
		try {
			// Bad JSON or a missing pmode leaves pmode null, which matches no plugin and leads to
			// the failure answer.
			pmode = new JSONObject(params).optString("pmode", null);
		} catch (Exception e) {
			GodSDK.getInstance().getDebugger().e("GodSDKIAP bad pay params", e);
		}
		for (Object object : GodSDK.getInstance().getPluginsByType(PluginType.IAP)) {
			IAPPluginProtocol plugin = (IAPPluginProtocol) object;
			if (pmode != null && pmode.equals(plugin.getPmode())) {
				plugin.pay(activity, params, mIAPListener);
				// Only one plugin pays, and that plugin answers the listener itself.
				return;
			}
		}
		CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(20100);
		status.setSubStatus(20103);
		status.setMsg("no pay plugin for pmode " + pmode);
		if (mIAPListener != null) {
			mIAPListener.onPayFailed(status, pmode);
		}
	}
}
