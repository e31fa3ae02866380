/*
 * Entry point a payment channel implements to start a payment, with outcomes reported through the
 * given callback.
 */
package com.lanveria.payment.pay.interfaces;

import java.util.HashMap;

public interface LanveriaPayable {
	void doLanveriaPayment(String prepayId, String callbackURL,
			HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback);
}
