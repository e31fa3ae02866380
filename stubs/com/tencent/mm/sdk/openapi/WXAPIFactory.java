// Stand-in for the WeChat SDK (a sign-in and billing service). The API hands each request to
// the WeChat app ("com.tencent.mm") by Intent, with the request's fields as "wx_*" extras. The
// app answers by starting the game's wxapi activity with "wx_type" (1 auth, 2 message, 5 pay),
// "wx_errCode" and the answer's other "wx_*" extras, which handleIntent reads. Without the app
// nothing is sent, so nothing answers signed in or paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return wechat() != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			@Override
			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (wechat() == null) {
					return false;
				}
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				bundle.putString("wx_callerAppId", registeredAppId);
				bundle.putString("wx_callerPackage", context.getPackageName());
				Intent intent = new Intent("com.tencent.mm.sdk.REQUEST").setPackage(WECHAT_PACKAGE);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle bundle = intent == null ? null : intent.getExtras();
				if (bundle == null || !bundle.containsKey("wx_type")) {
					return false;
				}
				final int type = bundle.getInt("wx_type");
				BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp() : new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.fromBundle(bundle);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
