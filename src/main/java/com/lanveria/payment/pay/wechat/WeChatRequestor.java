/*
 * Makes sure the WeChat SDK has been set up with the order's appId, then passes the whole
 * parameter map as JSON to WechatIAP.pay and turns its success or failure into the result
 * callback.
 */
package com.lanveria.payment.pay.wechat;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.core.Wechat;
import com.lanveria.godsdk.core.WechatIAP;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pays with WeChat through the game's WeChat plugin: the params carry the prepaid order
 * (appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, extData), and WeChat's
 * answer at WXPayEntryActivity reaches the callback.
 */
public class WeChatRequestor {
	public void requestPay(Activity activity, HashMap<String, String> params, final LanveriaPayResultCallback callback) {
		// Setup is skipped whenever Wechat.mWXApi is already set. Its APPID comes from the order's
		// appId entry.
		if (Wechat.mWXApi == null) {
			Map<String, String> init = new HashMap<String, String>();
			init.put("APPID", params.get("appId"));
			new Wechat().initSDK(activity, init, null);
		}
		// Every params entry becomes a JSON string field, such as {"appId":...,"sign":...}. The
		// pmode given back to the listener is not used.
		new WechatIAP().pay(activity, new JSONObject(params).toString(), new IAPListener() {
			@Override
			public void onPaySuccess(CallbackStatus status, String pmode) {
				// The CallbackStatus is passed on as its text, through String.valueOf.
				callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, String.valueOf(status));
			}

			@Override
			public void onPayFailed(CallbackStatus status, String pmode) {
				callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, String.valueOf(status));
			}
		});
	}
}
