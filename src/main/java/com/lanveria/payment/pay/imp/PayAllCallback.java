/*
 * Result callback that shows a toast for some failure codes before forwarding the failure to the
 * wrapped callback. It holds the context weakly, so toasts are skipped once the context has been
 * collected.
 */
package com.lanveria.payment.pay.imp;

import android.content.Context;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BUtility;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PayAllCallback extends FilterResultCallback
{
	private WeakReference<Context> contextRef;

	public PayAllCallback(Context context, LanveriaPayResultCallback callback)
	{
		super(callback);
		
		contextRef = new WeakReference<Context>(context);
	}
	
	@Override
	public void onFailure(LanveriaPayResultCodes payResult, String desc)
	{
		// A null code is dropped: no toast is shown and the wrapped callback is not called.
		if (payResult == null)
		{
			return;
		}
		
		switch (payResult)
		{
		case STATUS_SMS_CREATE_ORDER_FAILED:
			showCreateOrderFailed(desc);
			break;
		case STATUS_LOADING_FAILED:
			// The context is weakly held, so get() returns null once it has been collected, and
			// then no toast is shown.
			Context context = contextRef.get();
			if (context != null)
				Toast.makeText(context, "连接失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
		// Every non-null code reaches the wrapped callback after any toast, including
		// STATUS_CANCEL and STATUS_FAILURE, which show nothing here.
		super.onFailure(payResult, desc);
	}

	private void showCreateOrderFailed(String desc)
	{
		String tipMessage = "创建订单失败！";
		try
		{
			JSONObject object = new JSONObject(desc);
			// Looks up result.flag through BUtility.jsonGet; only the string 101 switches to the
			// channel-limit message, and any exception keeps the default message.
			String code = BUtility.jsonGet(object, "result.flag").toString();
			if ("101".equals(code))
			{
				tipMessage = "短信支付渠道达到限制,请采用其他的支付方式。";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		Context context = contextRef.get();
		if (context != null)
			Toast.makeText(context, tipMessage, Toast.LENGTH_SHORT).show();
	}
}
