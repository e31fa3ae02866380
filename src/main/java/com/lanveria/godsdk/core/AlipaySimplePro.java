/*
 * Exposes an Alipay payment channel as a GodSDK plugin. The outer class does no work at init, quit
 * or release, and only hands out its single inner IAP object when asked for the IAP plugin type.
 * The inner class reads merchant and order fields from a JSON string and builds a quoted key=value
 * order string. It signs that string with RSA, appends the URL-encoded signature and the sign
 * type, and gives the result to Alipay's PayTask. Outcomes go back to the IAPListener on the main
 * thread with main status 20000 for success or 20100 for failure.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;

import com.alipay.android.app.pay.CheckAccountTask;
import com.alipay.android.app.pay.PayTask;
import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipaySimplePro implements SDKPluginProtocol{
	/**
	 * Payment-mode code returned by getPmode and passed with every pay callback, so listeners can
	 * tell which channel reported.
	 */
	public static final String PMODE = "244";
	// 商户（RSA）私钥，参数中未提供时使用
	public static final String RSA_PRIVATE_DEFAULT = "YOUR_RSA_PRIVATE_KEY";
	
	/**
	 * One IAP instance per plugin; getPluginByType always returns this same object for the IAP
	 * type.
	 */
	private AlipaySimpleProIAP mAlipaySimpleProIAP = new AlipaySimpleProIAP();

	@Override
	public boolean initSDK(Activity activity, Map<String, String> sdkParams,
			SDKListener listener) {
		
		// No setup is done and the listener is never called, so init always reports success.
		return true;
	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public void quit(Activity activity, SDKListener listener) {

	}

	@Override
	public void release(Activity activity) {

	}

	@Override
	public Object getPluginByType(PluginType type) throws Exception {
		Object plugin = null;

		// Any type other than IAP falls through the switch and null is returned.
		switch(type){
		case IAP:
			plugin = mAlipaySimpleProIAP;
			break;
		}

		return plugin;
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return null;
	}

	public class AlipaySimpleProIAP implements IAPPluginProtocol{
		@Override
		public String getPmode() {
			return PMODE;
		}

		//校验登录状态是否存在 
		public void checkAccount(final Map paramsPlugin,
				final SpecialMethodListener listener) {
			GodSDK.getInstance().getDebugger().i("AlipaySimpleProIAP.checkAccount() called");
			// The caller must put an Activity under the "activity" key; a missing entry yields
			// null, and an object of another type throws ClassCastException.
			Activity activity = (Activity) paramsPlugin.get("activity");
			CheckAccountTask checkTask = new CheckAccountTask(activity,new CheckAccountTask.OnCheckListener() {

				@Override
				public void check(boolean result) {
					// The listener gets 30000/30000 whatever the check found; the boolean outcome
					// is only in args under "result".
					if (listener != null) {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(30000);
						status.setSubStatus(30000);
						status.setMsg("AlipaySimpleProIAP.checkAccount 调用成功");
						
						Map<String,Object> args = new HashMap<String, Object>();
						args.put("result", result);
						
						listener.onCallSuccess(status, args);
					}	
				}
			});
			// Starts the check; the outcome arrives later through the check callback above, not as
			// a return value.
			checkTask.checkAccountIfExist();
		}
		
		@Override
		public String isLoginRequired() {
			return null;
		}
		
		//对订单信息进行组装
		private String getOrderInfo(String PARTNER, String SELLER,
				String porder, String pname, String udesc, String pamount,String notify_url) {

			// 签约合作者身份ID
			String orderInfo = "partner=" + "\"" + PARTNER + "\"";

			// 签约卖家支付宝账号
			orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

			// 商户网站唯一订单号
			orderInfo += "&out_trade_no=" + "\"" + porder + "\"";

			// 商品名称
			orderInfo += "&subject=" + "\"" + pname + "\"";

			// 商品详情
			orderInfo += "&body=" + "\"" + udesc + "\"";

			// 商品金额
			orderInfo += "&total_fee=" + "\"" + pamount + "\"";

			// 服务器异步通知页面路径
			orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

			// 服务接口名称， 固定值
			orderInfo += "&service=\"mobile.securitypay.pay\"";

			// 支付类型， 固定值
			orderInfo += "&payment_type=\"1\"";

			// 参数编码， 固定值
			orderInfo += "&_input_charset=\"utf-8\"";

			// 设置未付款交易的超时时间
			// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
			// 取值范围：1m～15d。
			// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
			// 该参数数值不接受小数点，如1.5h，可转换为90m。
			orderInfo += "&it_b_pay=\"30m\"";

			// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
			orderInfo += "&return_url=\"m.alipay.com\"";

			// Fields are joined in a fixed order, each value wrapped in double quotes exactly as
			// given; for example porder A1 and pamount 0.01 give
			// ...&out_trade_no="A1"...&total_fee="0.01", followed by the fixed service, payment
			// type, charset, timeout and return_url fields.
			return orderInfo;
		}

		/**
		 * sign the order info. 对订单信息进行签名
		 * 
		 * @param content
		 *            待签名订单信息
		 */
		private String sign(String content,String RSA_PRIVATE) {
			// Delegates to AlipaySimpleProSignUtils with the key chosen in pay, which is either
			// the JSON value or RSA_PRIVATE_DEFAULT.
			return AlipaySimpleProSignUtils.sign(content, RSA_PRIVATE);
		}

		/**
		 * get the sign type we use. 获取签名方式
		 * 
		 */
		public String getSignType() {
			// Appended after the signature as the last field of payInfo.
			return "sign_type=\"RSA\"";
		}

		@Override
		public void pay(final Activity activity, String params,
				final IAPListener listener) {
			try {
				// A missing required key makes getString throw JSONException, which the catch
				// below reports as 20100/20103; only RSA_PRIVATE is optional.
				JSONObject json = new JSONObject(params);
				String PARTNER = json.getString("PARTNER");//合作者身份(partnerId)
				String SELLER = json.getString("SELLER");//商户收款的支付宝账号 （支付宝收款账号）
				String RSA_PRIVATE = json.optString("RSA_PRIVATE",RSA_PRIVATE_DEFAULT);// 商户（RSA）私钥 
				String porder = json.getString("porder");
				String pname = json.getString("pname");
				String udesc = json.getString("udesc");
				String pamount = json.getString("pamount");
				String notify_url = json.getString("notify_url");// 客户端回调地址
					String orderInfo = getOrderInfo(PARTNER, SELLER, porder, pname,
							udesc, pamount,notify_url);
					/**
					 * 特别注意，这里已经对 * RSA 签名的内容进行了URL编码，将编码后的字符串传递给了安全支付接口。
					 */
					String sign = sign(orderInfo, RSA_PRIVATE);
					// Only the signature is URL-encoded while the order fields stay raw; UTF-8
					// matches the _input_charset field.
					sign = URLEncoder.encode(sign, "UTF-8");
		
					/**
					 * 仅需对sign 做URL编码
					 */
					final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
							+ getSignType();
		
					// Both callbacks hop through GodSDK.runOnMainThread, so the listener always
					// runs on the main thread.
					PayTask payTask = new PayTask(activity, new PayTask.OnPayListener() {	
						@Override
						public void onPaySuccess(Context ctx, String resultStr, String msg, String memo) {
							if (listener != null) {
								GodSDK.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										CallbackStatus status = CallbackStatus.obtain();
										status.setMainStatus(20000);
										status.setSubStatus(20000);
										status.setMsg("支付成功");
										listener.onPaySuccess(status, getPmode());
									}

								});
							}
							
						}

						@Override
						public void onPayFailed(Context ctx,final String resultStr, final String msg,final String memo) {
							if (listener != null) {
								GodSDK.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										CallbackStatus status = CallbackStatus.obtain();
										status.setMainStatus(20100);
										status.setSubStatus(20100);
										// The failure message joins Alipay's resultStr, msg and
										// memo with spaces so the cause reaches the caller.
										status.setMsg("支付失败 "+resultStr+" "+msg+" "+memo);
										listener.onPayFailed(status, getPmode());
									}

								});
							}
						}
						
					});
					// Starts the payment; the outcome is delivered only through the callbacks
					// above.
					payTask.pay(payInfo);
			} catch (Exception e) {
				GodSDK.getInstance().getDebugger().e("AlipaySimpleProIAP支付异常", e);
				if (listener != null) {
					GodSDK.runOnMainThread(new Runnable() {

						@Override
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(20100);
							// Sub status 20103 separates exceptions thrown while parsing, signing
							// or starting the payment from the 20100/20100 failures that Alipay
							// reports.
							status.setSubStatus(20103);
							status.setMsg("AlipaySimpleProIAP支付参数错误");
							listener.onPayFailed(status, getPmode());
						}
					});
				}

			}
		}
	}
}
