/*
 * Single-method listener that receives the result of an order-creation step, used with String
 * results by LanveriaPayProxy.
 */
package com.lanveria.payment.pay.interfaces;

public interface LanveriaOrderCreateCallback<T> {
	void onCallback(T result);
}
