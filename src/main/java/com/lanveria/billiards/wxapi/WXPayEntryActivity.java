/*
 * Receives the WeChat payment result, logs it, and forwards success or failure to WechatIAP with a
 * summary string and a map of the response fields, then closes.
 */
package com.lanveria.billiards.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.Wechat;
import com.lanveria.godsdk.core.WechatIAP;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Wechat.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Wechat.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		String respStr = "Wechat3.0:openId=" + resp.openId + ";errCode=" + resp.errCode
				+ ";errStr=" + resp.errStr + ";transaction=" + resp.transaction;
		GodSDK.getInstance().getDebugger().i("WIEXIN:payinfo callback:"+respStr);
		// Cleared on every response, whether or not it is a payment.
		Wechat.isUserCancel = false;
		// Keys are openId, errCode, errStr and transaction; errCode is stored boxed as an Integer.
		Map<String, Object> mapAttr = null;
		if(resp != null){
			mapAttr = new HashMap<String , Object>();
			mapAttr.put("openId", resp.openId);
			mapAttr.put("errCode", resp.errCode);
			mapAttr.put("errStr", resp.errStr);
			mapAttr.put("transaction", resp.transaction);
		}
		// 微信支付结果
		if (resp.getType() == 5){
			// Only 0 counts as paid; cancel and every error code go to onPayFailed.
			if(resp.errCode == 0){
				WechatIAP.onPaySuccess(resp.errCode, respStr,mapAttr);
			}else{
				WechatIAP.onPayFailed(resp.errCode, respStr,mapAttr);
			}
		}
		finish();
	}
}
