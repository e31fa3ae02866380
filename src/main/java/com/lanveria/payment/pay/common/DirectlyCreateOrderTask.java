/*
 * Sends the payment/create request for CreateOrderTask and turns a valid order into T through
 * getResultFromJSON. The query carries the caller's sid, appid, sitemid, amt, ptype, mid and
 * productId, plus imsi and the pmode from the subclass. Outcomes are reported twice: mPayCallback
 * hears onOrderCreated or onFailure from the background thread, and the order callback gets T or
 * null in onPostExecute. PayDataUtility records a createOrder entry before the request and a
 * finishOrder entry with the order id after it.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public abstract class DirectlyCreateOrderTask<T> extends CreateOrderTask<T>
{
	/**
	 * Called from doInBackground, so its methods run off the main thread.
	 */
	protected final LanveriaPayResultCallback mPayCallback;
	
	public static final String RESPONSE_KEY_RESULT = "result";
	
	public static final String RESULT_KEY_RET = "RET";
	
	public static final String RESPONSE_KEY_CODE = "code";
	
	public static final String MAP_KEY_RESULT = "result";
	
	public static final String RESULT_KEY_ORDER = "ORDER";


	public DirectlyCreateOrderTask(Context context,
			LanveriaOrderCreateCallback<T> orderCallback, LanveriaPayResultCallback payCallback)
	{
		super(context, orderCallback);
		mPayCallback = payCallback;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		PayDataUtility.addPayData("createOrder", getPmode(), "");
	}
	
	@Override
	protected void onPostExecute(T result)
	{
		super.onPostExecute(result);
		
		// mOrderId is set in doInBackground; it stays null if the request failed before the ORDER
		// field was read.
		PayDataUtility.addPayData("finishOrder", getPmode(), mOrderId);
	}
	
	/**
	 * Written in doInBackground and read in onPostExecute, which runs after it.
	 */
	private String mOrderId;
	
	@Override
	protected T doInBackground(HashMap<String, String>... params)
	{
		HashMap<String, String> paramMap = params[0];
		
		String amt = paramMap.get(PARAM_SUM);
		String sid = paramMap.get(PARAM_SID);
		String appid = paramMap.get(PARAM_APP_ID);
		// pmode comes from the subclass, so any pmode entry in the caller's map is ignored.
		String pmode = getPmode();
		String ptype = paramMap.get(PARAM_PRODUCT_TYPE);
		String sitemid = paramMap.get(PARAM_SITE_USER_ID);
		
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		
		parameterMap.put(PARAM_SID, sid);
		parameterMap.put(PARAM_APP_ID, appid);
		parameterMap.put(PARAM_SITE_USER_ID, sitemid);
		parameterMap.put(PARAM_PAY_TYPE, pmode);
		parameterMap.put(PARAM_SUM, amt);
		parameterMap.put(PARAM_PRODUCT_TYPE, ptype);
		parameterMap.put("mid", paramMap.get("mid"));
		parameterMap.put("productId", paramMap.get("productId"));
		parameterMap.put("imsi", BUtility.getImsi(mContext));
		
		
		// The host lookup gets the caller's full map, while the query gets only the keys put
		// above; a key absent from the caller's map is put with a null value.
		HashMap<String, Object> resultMap = BHttpRequest.requestNewGet(mContext,
				BConstant.getPayApiCnHost(mContext, "payNewHost", paramMap) + "payment/create", parameterMap);
		
		String result = (String) resultMap.get(MAP_KEY_RESULT);
		Log.d(TAG, "result = " + result);
		try
		{
			JSONObject resultjsonObject = new JSONObject(result);

			int code = resultjsonObject.getInt(RESPONSE_KEY_CODE);
			Log.d(TAG, "code = " + code);

			// For example, code 200 with result {"ORDER":"A1"} calls onOrderCreated("A1", ...) and
			// returns getResultFromJSON("A1", that object); a blank ORDER such as " " falls
			// through to onFailure and a null result.
			if (code == 200)
			{
				JSONObject jsonObject = resultjsonObject
						.getJSONObject(RESPONSE_KEY_RESULT);

				mOrderId = jsonObject
						.getString(RESULT_KEY_ORDER);

				if (mOrderId != null
						&& mOrderId.trim().length() > 0)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					
					// Global parameters first, so keys from the result object win on any clash.
					map.putAll(BConstant.getParameterMap());
					map.putAll(BUtility.jsonToMap(jsonObject.toString()));
					
					// This runs before getResultFromJSON; if that then throws, the catch also
					// reports onFailure, so both callbacks fire for one order.
					mPayCallback.onOrderCreated(mOrderId, pmode, map);
					
					
					return getResultFromJSON(mOrderId, jsonObject);
				}
				mPayCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
			} else
			{
				mPayCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			mPayCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
		}
		return null;
	}
	
	
	/**
	 * A JSONException thrown here is caught in doInBackground, reported as STATUS_FAILURE, and the
	 * task result becomes null.
	 */
	protected abstract T getResultFromJSON(String mOrderId, JSONObject jsonObject)
			throws JSONException;

	protected abstract String getPmode();
}
