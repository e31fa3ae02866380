/*
 * Packs the arguments of one payment call into a string-keyed map, turns it into a JSON string and
 * passes that to GodSDKIAP.requestPay on the UI thread of the activity held by one shared
 * instance. Every pay method adds its own keys plus "pmode" and then calls callPayment, so the SDK
 * sees the JSON keys, not the argument order. getLanveriaPay must be called before any pay method,
 * because callPayment uses the activity it stored.
 */
package com.lanveria.payment;

import android.app.Activity;

import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.util.BDebug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LanveriaPay {
	public static final String Pay_Success = "1";
	public static final String Pay_CreateOrder = "2";
	public static final String Pay_Failure = "3";

	/**
	 * Shared by every caller; getLanveriaPay is the only code that writes it, and callPayment
	 * later reads _activity from it on the UI thread.
	 */
	private static LanveriaPay _instance;
	private Activity _activity;
	
	private LanveriaPay(Activity activity){
		_activity = activity;
	}
	
	/**
	 * Creates the instance on the first call and on every call points it at the given activity, so
	 * a pay request always uses the activity passed most recently.
	 */
	public static LanveriaPay getLanveriaPay(Activity activity){
		if (_instance == null) {
			synchronized (LanveriaPay.class) {
				_instance = new LanveriaPay(activity);
			}
		}
		// A recreated game activity replaces the one the pay was first asked from.
		_instance._activity = activity;
		return _instance;
	}
	
	/**
	 * The keys here are exactly those of payAnzhi, so the two build the same JSON for the same
	 * arguments; only the value of pmode tells them apart.
	 */
	public void payAiYouXi(String orderid, String price, String desc, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderid", orderid);
		params.put("price", price);
		params.put("desc", desc);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}

	/**
	 * The partner data and private key go under upper-case keys; callPayment masks only
	 * RSA_PRIVATE in its log line, so every other value here is logged as given.
	 */
	public void payAilpay(String partner, String seller, String rsa_private,
			String porder, String pname, String udesc, String pamount,
			String notify_url, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PARTNER", partner);
		params.put("SELLER", seller);
		params.put("RSA_PRIVATE", rsa_private);
		params.put("porder", porder);
		params.put("pname", pname);
		params.put("udesc", udesc);
		params.put("pamount", pamount);
		params.put("notify_url", notify_url);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}

	public void payAnzhi(String orderid, String price, String desc,
			String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderid", orderid);
		params.put("price", price);
		params.put("desc", desc);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	public void payHuawei(String amount, String productName,
			String requestId, String productDesc, String userName,
			String applicationID, String userID, String sign, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("amount", amount);
		params.put("productName", productName);
		params.put("requestId", requestId);
		params.put("productDesc", productDesc);
		params.put("userName", userName);
		params.put("applicationID", applicationID);
		params.put("userID", userID);
		params.put("sign", sign);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	public void payLenovo(String appkey, String appid, String consumeid,
			String porder, String price, String cpprivateinfo, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appkey", appkey);
		params.put("appid", appid);
		params.put("consumeid", consumeid);
		params.put("porder", porder);
		params.put("price", price);
		params.put("cpprivateinfo", cpprivateinfo);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	//移动MM
	public void payMobileMM(String porder, String paycode, String appid, String appkey, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("porder", porder);
		params.put("paycode", paycode);
		params.put("appid", appid);
		params.put("appkey", appkey);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	/**
	 * The count argument is sent under the key goodsCount, not count.
	 */
	public void payOppo(String order, String attach, String amount, String productDesc, String productName, String callbackUrl, String count, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order", order);
		params.put("attach", attach);
		params.put("amount", amount);
		params.put("productDesc", productDesc);
		params.put("productName", productName);
		params.put("callbackUrl", callbackUrl);
		params.put("goodsCount", count);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	/**
	 * Argument and key names differ here: orderAmount is sent as moneyAmount and callbackUrl as
	 * notifyUri.
	 */
	public void payQihu360(String productName, String productId, String orderAmount, String callbackUrl, String appUserName,
			String appUserId, String appOrderId, String exchangeRate, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productName", productName);
		params.put("productId", productId);
		params.put("moneyAmount", orderAmount);
		params.put("appUserName", appUserName);
		params.put("appUserId", appUserId);
		params.put("notifyUri", callbackUrl);
		params.put("appOrderId", appOrderId);
		params.put("exchangeRate", exchangeRate);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	public void payUnicomWO(String customCode, String porder, String monthType, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customCode", customCode);
		params.put("porder", porder);
		params.put("monthType", monthType);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	/**
	 * Sends only the tn value and pmode.
	 */
	public void payUnionPay(String tn, String pay_mode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tn", tn);
		params.put("pmode", pay_mode);
		
		callPayment(params);
	}
	
	private void callPayment(Map<String, Object> params) {
		// Serialized from params before any masking, so the SDK receives the real key and only the
		// logged copy is altered.
		final String data = new JSONObject(params).toString();
		// 日志中隐藏私钥
		Map<String, Object> logged = new HashMap<String, Object>(params);
		if (logged.containsKey("RSA_PRIVATE")) {
			logged.put("RSA_PRIVATE", "***");
		}
		BDebug.print("pay params:" + new JSONObject(logged).toString());
		// requestPay runs later on the UI thread, and _activity is read only when run executes, so
		// a getLanveriaPay call made before then changes which activity is passed.
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GodSDKIAP.getInstance().requestPay(_activity, data);
			}
		});
	}
}
