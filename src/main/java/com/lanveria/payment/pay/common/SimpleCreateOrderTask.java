/*
 * Concrete order task that takes its payment mode from the constructor and returns the server's
 * result object unchanged, so the order callback receives the JSON object holding ORDER, or null
 * on any failure.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCreateOrderTask extends DirectlyCreateOrderTask<JSONObject>
{
	private String pmode;

	public SimpleCreateOrderTask(Context context,
			LanveriaOrderCreateCallback<JSONObject> orderCallback,
			LanveriaPayResultCallback payCallback, String pmode)
	{
		super(context, orderCallback, payCallback);
		
		this.pmode = pmode;
	}
	
	@Override
	protected String getPmode()
	{
		return pmode;
	}

	@Override
	protected JSONObject getResultFromJSON(String mOrderId, JSONObject jsonObject)
			throws JSONException
	{
		return jsonObject;
	}
}
