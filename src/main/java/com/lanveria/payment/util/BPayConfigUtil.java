/*
 * Fetches the payment channel configuration in the background and caches selected fields through
 * BUtility.saveValue. Each call cancels a still-running earlier fetch, adds version, operator and
 * the last saved "updated" value to the caller's map, writes the channels URL into a shared static
 * field and runs one GET. The response is applied only when both the HTTP code and the JSON code
 * are 200.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * 强制拉取支付相关的配置信息
 * </p>
 */
public class BPayConfigUtil {

	private static AsyncTask task;

	private static String url;

	/**
	 * 强制请求网络，拉取并缓存支付配置
	 */
	public static void preLoadConfigInfo(final Context context,
			final HashMap parameterMap) {

		// A fetch that is still running is cancelled so its result is not applied.
		if (task != null && AsyncTask.Status.RUNNING == task.getStatus()) {
			task.cancel(true);
		}

		if (parameterMap != null) {
			// These puts change the map the caller passed in.
			parameterMap.put("version", BConstant.PAY_VERSION);
			parameterMap.put("operator", BUtility.checkSIMType(context));
			// Sends the "updated" value saved from the last response that was applied.
			parameterMap.put("updated", BUtility.getValue(context,
					"updated", Integer.class));
			url = BConstant.getPayApiCnHost(context,
					"payNewHost", parameterMap) + "appv2/channels";
			BDebug.d("preLoadConfigInfo", url);

			final HashMap requestMap = BUtility.conversionMap(parameterMap);

			task = new AsyncTask<Object, String, HashMap>() {

				protected HashMap doInBackground(Object... params) {
					return BHttpRequest.requestNewGet(context, url,
							requestMap);
				}

				@Override
				protected void onPostExecute(HashMap result) {
					super.onPostExecute(result);
					if (!isCancelled()) {
						if (result != null) {
							int code = (Integer) result.get("code");
							if (code == 200) {
								try {
									JSONObject json = new JSONObject(result
											.get("result").toString());
									int reCode = json.getInt("code");
									if (reCode == 200) {
										JSONObject jsonObject = json
												.getJSONObject("result");
										BUtility.saveValue(context, "updated",
												jsonObject.getInt("updated"),
												Integer.class);

										// payList is replaced only when longer than 8 characters,
										// so a shorter value keeps the previously cached list.
										if (jsonObject.getString("payList")
												.length() > 8) {
											BUtility.saveValue(context,
													"payList", jsonObject
															.getString("payList"),
													String.class);
										}
										
										BUtility.saveValue(context,"flash_url",jsonObject.getString("flash_url"), String.class);
										BUtility.saveValue(context,"alipay_url",jsonObject.getString("alipay_url"), String.class);
										BUtility.saveValue(context,"union_url",jsonObject.getString("union_url"), String.class);
										BUtility.saveValue(context,"payMoney",jsonObject.getString("payMoney"), String.class);
										
										BDebug.i("paymoney config initialized");
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							// url is cleared once any non-null result arrives, whatever its codes.
							url=null;
						}
					}
				}

			};

			task.execute(new Object());

		}
	}

}
