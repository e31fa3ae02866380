/*
 * Reuses the UnionPay create-order task, answer field included, and only swaps the pay mode, so
 * the server's xml answer is read the same way.
 */
package com.lanveria.payment.pay.unioncredit;

import android.content.Context;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pay.unionpay.UnionPayCreateOrderTask;

/**
 * Creates a UnionPay credit card order (pmode 131); the answer is the order XML.
 */
public class UnionCreditPayCreateOrderTask extends UnionPayCreateOrderTask {
	public UnionCreditPayCreateOrderTask(Context context, LanveriaOrderCreateCallback<String> orderCallback,
			LanveriaPayResultCallback payCallback) {
		super(context, orderCallback, payCallback);
	}

	/**
	 * This is the only override; everything else, the xml field included, comes from
	 * UnionPayCreateOrderTask.
	 */
	@Override
	protected String getPmode() {
		return String.valueOf(LanveriaPayProxy.PAY_TYPE_UNION_CREDIT_PAY);
	}
}
