/*
 * Runs GET requests off the main thread in two ways: a polling loop on a plain Thread, and an
 * AsyncTask request that can show a progress dialog and hands the response body string to an
 * IResult. The loop's state lives in the static count and flag fields.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanveria.payment.interfaces.IResult;

import java.util.HashMap;

public class BRequestUtil {
	/**
	 * Attempts made by the current polling loop; set back to 0 whenever the loop ends.
	 */
	private static int count = 0;
	private static boolean flag = true;
	
	/**
	 * 移动支付
	 * @param context	
	 * @param url
	 * @param parameterMap
	 */
	public static void exec(final Context context, final String url, final HashMap parameterMap){
		flag = true;
		new Thread(){
			public void run(){
				// Trace: count goes 1, 2, 3 with one request each; on the fourth pass count is 4 >
				// 3, so the loop stops and resets. A ret of 1 ends it early; a missing ret counts
				// as 0, and the next attempt follows with no pause.
				while(flag){
					count++;
					if(count > 3){
						flag = false;
						count = 0;
						break;
					}
					
					HashMap<String, Object> resultMap = BHttpRequest.requestYiDongGet(context, url, parameterMap);
					if(resultMap != null && (Integer)resultMap.get("code") == 200){
						try{
							String reStr = (String) resultMap.get("result");
							BDebug.d("BRequestUtil", reStr);
							String ret = (String) BUtility.jsonToMap(reStr).get("ret");
							if(TextUtils.isEmpty(ret)){
								ret = "0";
							}
							if(Integer.parseInt(ret) == 1){
								flag = false;
								count = 0;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 通用请求
	 * @param context
	 * @param url
	 * @param parameterMap
	 * @param Ireslt
	 */
	public static void exec(final Context context, final String url, HashMap parameterMap, final IResult Ireslt, final boolean isShowProgress){
		// A null map means no request, no dialog and no callback.
		if (parameterMap != null) {			
			BDebug.d("BRequestUtil",String.valueOf(url));			
			final HashMap requestMap =  BUtility.conversionMap(parameterMap);						
			
			AsyncTask<Object,String,HashMap> task = new AsyncTask<Object,String,HashMap>(){

				protected void onPreExecute() {
					super.onPreExecute();
					// Runs on the main thread before the request; context must be an Activity
					// here, since closeDialog casts it.
					if(isShowProgress){
						BProgressDialogUtil.showDialog(context, null, BConstant.getLoadingAlert(context,"loadalert"));
					}
				}
				@Override
				protected HashMap doInBackground(Object... params) {					
					return BHttpRequest.requestNewGet(context, url, requestMap);
				}
				
				@Override
				protected void onPostExecute(HashMap result) {
					super.onPostExecute(result);
					if(isShowProgress){
						// Closed before the result is checked, so a null result or a thrown error
						// still closes it.
						BProgressDialogUtil.closeDialog(context);
					}
					if (!isCancelled()) {						
						if (result != null) {
							try {
								String reStr = (String) result.get("result");							
								BDebug.d("BRequestUtil", reStr);
								// Only a non-null body reaches Ireslt; exceptions from the cast or
								// from onResult are caught and printed.
								if(reStr!=null && Ireslt != null){
									Ireslt.onResult(reStr);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}				
			};
			task.execute(new Object());
		}
	}
}
