/*
 * Adds nothing to UnionPayWrapper, so it shares the parent's static pending callback: a credit and
 * a debit payment cannot wait at the same time.
 */
package com.lanveria.payment.pay.unioncredit;

import android.app.Activity;

import com.lanveria.payment.pay.unionpay.UnionPayWrapper;

/**
 * Pays a UnionPay credit card order through the same UnionPay plugin.
 */
public class UnionCreditPayWrapper extends UnionPayWrapper {
	public UnionCreditPayWrapper(Activity activity) {
		super(activity);
	}
}
