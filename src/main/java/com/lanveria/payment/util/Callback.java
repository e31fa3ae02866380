/*
 * A one-method listener that receives a single result value; SmsTask uses it to report the sent
 * text.
 */
package com.lanveria.payment.util;

public interface Callback<T> {
	void onCallback(T param);
}
