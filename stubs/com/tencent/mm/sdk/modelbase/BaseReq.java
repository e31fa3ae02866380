// Stand-in for the WeChat SDK (a sign-in and billing service): a request handed to the WeChat
// app. Its fields travel as Intent extras (see WXApiStandIn).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;
	public String openId;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_type", getType());
		bundle.putString("wx_transaction", transaction);
		bundle.putString("wx_openId", openId);
	}
}
