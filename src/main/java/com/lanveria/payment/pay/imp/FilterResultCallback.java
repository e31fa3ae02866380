/*
 * Wraps another result callback and forwards onSuccess, onFailure and onOrderCreated to it
 * unchanged. Subclasses can override one method to add behaviour and call super to keep the
 * forwarding. getInternalCallback exposes the wrapped callback, so a subclass can report to it
 * directly and bypass its own overrides.
 */
package com.lanveria.payment.pay.imp;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import java.util.HashMap;

public class FilterResultCallback implements LanveriaPayResultCallback
{
	private LanveriaPayResultCallback mCallback;

	public FilterResultCallback(LanveriaPayResultCallback callback)
	{
		mCallback = callback;
	}

	@Override
	public void onSuccess(LanveriaPayResultCodes payResult, String desc)
	{
		mCallback.onSuccess(payResult, desc);
	}

	@Override
	public void onFailure(LanveriaPayResultCodes payResult, String desc)
	{
		mCallback.onFailure(payResult, desc);
	}

	@Override
	public void onOrderCreated(String orderId, String payType,
			HashMap<?, ?> payParams)
	{
		mCallback.onOrderCreated(orderId, payType, payParams);
	}
	
	public LanveriaPayResultCallback getInternalCallback()
	{
		return mCallback;
	}
}
