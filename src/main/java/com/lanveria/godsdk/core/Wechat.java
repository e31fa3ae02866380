/*
 * Sets up the WeChat API object shared by the account and payment parts. initSDK reads APPID and
 * an optional APPSECRET from params, creates the static mWXApi, and registers the app only when
 * WeChat is installed. getPluginByType hands out the WechatIAP instance for IAP and the
 * WechatAccount singleton for ACCOUNT. The lifecycle listener reports a user cancel on resume
 * whenever isUserCancel is set. The static helpers need initSDK to have run first.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信3.0supersdk兼容插件
 * 
 */
public class Wechat implements SDKPluginProtocol {
	public static  String APPID;
	public static  String APPSECRET;

	/**
	 * Checked on every resume; this class reads it but never changes it, so while it stays true
	 * each onResume sends another cancel report.
	 */
	public static boolean isUserCancel = false;

	public static IWXAPI mWXApi = null;

	private WechatIAP mWechatIAP = new WechatIAP();
	private WechatAccount mWechatAccount = WechatAccount.getInstance();

	/**
	 * Forwards an incoming intent to the WeChat API for dispatch to the handler, and does nothing
	 * before initSDK has created mWXApi.
	 */
	public static void handleIntent(Intent intent, IWXAPIEventHandler api) {
		if (mWXApi != null)
			mWXApi.handleIntent(intent, api);
	}
	
	/**
	 * Unlike handleIntent, this method has no null check, so it may only be called after initSDK.
	 */
	public static boolean isWXAppInstalled() {
		return mWXApi.isWXAppInstalled();
	}
	
	private boolean registerApp(String appId) {
		return mWXApi.registerApp(appId);
	}

	private ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityLifeCycleListener() {

		@Override
		public void onStop(Activity activity) {
		}

		@Override
		public void onStart(Activity activity) {
		}

		@Override
		public void onResume(Activity activity) {
			GodSDK.getInstance().getDebugger()
					.d("Wechat onResume isUserCancel=" + isUserCancel);
			if (isUserCancel) {
				WechatIAP.onPayFailed(20101,
						"用户取消.", null);
			}
		}

		@Override
		public void onRestart(Activity activity) {
		}

		@Override
		public void onPause(Activity activity) {
		}

		@Override
		public void onNewIntent(Activity activity, Intent intent) {
		}

		@Override
		public void onDestroy(Activity activity) {
		}

		@Override
		public void onCreate(Activity activity) {
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode,
				Intent data) {
		}
	};

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return mActivityLifeCycleListener;
	}

	@Override
	public Object getPluginByType(PluginType type) throws Exception {
		Object pluginInterface = null;
		switch (type) {
		case IAP:
			pluginInterface = mWechatIAP;
			break;
		case ACCOUNT:
			pluginInterface = mWechatAccount;
			break;
		default:
			break;
		}
		return pluginInterface;
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params,
			SDKListener listener) {
		// Any exception raised here, including one from creating the API, makes initSDK return
		// false; APPSECRET keeps its previous value when the key is absent.
		try {
			GodSDK.getInstance().getDebugger().d("Wechat3.0 initSDK params=" + params);
			APPID = params.get("APPID");
			if(params.containsKey("APPSECRET")) {
				APPSECRET = params.get("APPSECRET");
			}
			mWXApi = WXAPIFactory.createWXAPI(activity, APPID, true);
			if (isWXAppInstalled()) {
				registerApp(APPID);
			} 
			return true;
		} catch (Exception e) {
			GodSDK.getInstance().getDebugger().e("Wechat initSDK exception", e);
			return false;
		}

	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public void quit(Activity activity, SDKListener listener) {

	}

	@Override
	public void release(Activity activity) {
	}
}
