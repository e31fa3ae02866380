// Stand-in for Alipay's pay SDK (a sign-in service here): no Alipay account is signed in.
package com.alipay.android.app.pay;

import android.app.Activity;

public class CheckAccountTask {
	public interface OnCheckListener {
		void check(boolean exists);
	}

	private final OnCheckListener listener;

	public CheckAccountTask(Activity activity, OnCheckListener listener) {
		this.listener = listener;
	}

	public void checkAccountIfExist() {
		listener.check(false);
	}
}
