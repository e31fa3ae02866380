// Stand-in for the WeChat SDK (a sign-in and billing service): a pay request for a prepaid order.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public static final int TYPE = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("wx_appId", appId);
		bundle.putString("wx_partnerId", partnerId);
		bundle.putString("wx_prepayId", prepayId);
		bundle.putString("wx_nonceStr", nonceStr);
		bundle.putString("wx_timeStamp", timeStamp);
		bundle.putString("wx_packageValue", packageValue);
		bundle.putString("wx_sign", sign);
		bundle.putString("wx_extData", extData);
	}
}
