/*
 * Gates two payment entry points on network availability: with no network an alert is shown and
 * the call returns without touching any callback. Otherwise the SDK path hands off to
 * LanveriaPayProxy.requestCommon and the web path starts PaymentActivity.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import java.util.HashMap;

public class BPayProxy {

	/** 打开一个直接跟android核心通信的窗口
	 * @param context 必须是activity类型
	 * @param pmode 打开窗口标识
	 * @param parameterMap 必要的支付参数
	 * @param iPayCallback 支付结果返回接口
	 */
	public void openSdkWindow(Activity context, String pmode,
			HashMap parameterMap, LanveriaPayResultCallback iPayCallback) {
		BDebug.d("openSdkWindow -- ", " " + pmode);
		if (!isNetWork(context)) {
			return;
		}
		LanveriaPayProxy mLanveriaPayProxy = new LanveriaPayProxy(context);
		mLanveriaPayProxy.requestCommon(pmode, parameterMap, iPayCallback);
	}
	/**
	 * Returns the network check result; on false it also shows a no-network alert with the
	 * layout's default buttons and no listener.
	 */
	private boolean isNetWork(Context context) {
		boolean flag = true;
		boolean isNetWork = BUtility.getAlertOfNetWork(context);
		if (isNetWork) {
			flag = true;
		} else {
			flag = false;
			final Context mContext = context;
			BDialogUtil dialog = new BDialogUtil(mContext, true);
			dialog.showDialog("温馨提示", BConstant.getNetAlert(mContext,
					"nonetwork"), null, null,null);
		}
		return flag;
	}
	
	/** 打开一个Web窗口
	 * @param context 必须是Activity，用于启动支付界面
	 * @param address 网页地址
	 */
	public void openWebWindow(Context context, String address) {
		BDebug.d("openWebWindow  -- 1", address);
		if (!isNetWork(context)) {
			return;}
		Intent intent = new Intent(context, PaymentActivity.class);
		intent.putExtra("address", address);
		// Orientation comes from BConstant's shared parameter map; if the key is absent, "" + null
		// puts the string "null" in the extra. context is then cast to Activity, so any other
		// Context type throws ClassCastException.
		intent.putExtra("orientation", "" + BConstant.getParameterMap().get("orientation"));
		((Activity) context).startActivityForResult(intent, 0);
	}
	
}
