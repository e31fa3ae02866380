package com.lanveria.payment.pay.imp;

import android.app.Activity;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.lang.ref.WeakReference;

public class PaySmsCallback extends FilterResultCallback
{
	private WeakReference<Activity> mActivityRef;

	public PaySmsCallback(Activity activity, LanveriaPayResultCallback callback)
	{
		super(callback);
		
		mActivityRef = new WeakReference<Activity>(activity);
	}
	
	/**
	 * Cancel, SMS order failure and loading failure start a new pay with the global parameters
	 * instead of being reported. The wrapped callback hears of them only if that relaunch fails.
	 */
	@Override
	public void onFailure(LanveriaPayResultCodes payResult, String desc)
	{
		if (payResult == null)
		{
			super.onFailure(payResult, desc);
			return;
		}
		
		switch (payResult)
		{
		case STATUS_CANCEL:
		case STATUS_SMS_CREATE_ORDER_FAILED:
		case STATUS_LOADING_FAILED:
			try
			{
				LanveriaPayUtil.pay(mActivityRef.get(), BConstant.getParameterMap(), getInternalCallback());
			} catch (Exception e)
			{
				// A failed relaunch passes the result on.
				e.printStackTrace();
				super.onFailure(payResult, desc);
			}
			break;

		default:
			super.onFailure(payResult, desc);
			break;
		}
	}
}
