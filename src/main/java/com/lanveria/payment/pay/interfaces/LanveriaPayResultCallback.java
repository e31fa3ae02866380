/*
 * Listener through which payment channels report a payment's outcome as a result code and message,
 * and can report a created order with its details.
 */
package com.lanveria.payment.pay.interfaces;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

import java.util.HashMap;

/**
 * 支付结果回调
 * 
 */
public interface LanveriaPayResultCallback {
	
	void onOrderCreated(String orderId, String payhelperStr,
			HashMap<?, ?> map);

	void onSuccess(LanveriaPayResultCodes code, String message);

	void onFailure(LanveriaPayResultCodes code, String message);
}
