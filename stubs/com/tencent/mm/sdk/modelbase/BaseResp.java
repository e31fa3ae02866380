// Stand-in for the WeChat SDK (a sign-in and billing service): the WeChat app's answer to a
// request: type 1 auth, 2 message, 5 pay.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	public abstract int getType();

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_errCode");
		errStr = bundle.getString("wx_errStr");
		transaction = bundle.getString("wx_transaction");
		openId = bundle.getString("wx_openId");
	}
}
