/*
 * Holds the UnionPay mode string set by UnionPay.initSDK and starts the UnionPay payment activity
 * for a transaction number in that mode.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionpayUtils {

	// "00"生产环境 "01" 测试环境
	public static final String MODE_PRODUCT = "00";
	public static String MODE;
	public static void pay(Activity activity,String orderNum){
		GodSDK.getInstance().getDebugger().e("UnionPayIAP pay MODE="+MODE);

		// 启动银联支付插件
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				orderNum, MODE);
	}
}
